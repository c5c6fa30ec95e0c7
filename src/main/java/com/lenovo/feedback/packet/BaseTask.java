package com.lenovo.feedback.packet;

import android.content.Context;

import com.lenovo.feedback.util.sdk.PageSize;

public abstract class BaseTask {
    protected PageSize getManager(Context context) {
        // Each task reaches the SDK through this accessor, called from the task's worker thread.
        return PageSize.getInstance(context);
    }
}
