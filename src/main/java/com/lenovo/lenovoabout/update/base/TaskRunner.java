package com.lenovo.lenovoabout.update.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, since they touch views, toasts and activities.
 */
public class TaskRunner {
    Handler handler = new Handler(Looper.getMainLooper());

    public void execute(Runnable task) {
        handler.post(task);
    }
}
