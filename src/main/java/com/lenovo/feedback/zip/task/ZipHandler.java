package com.lenovo.feedback.zip.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives ZipTask's result on the main thread: what MSG_ZIP_DONE, obj the archive path (null when
 * zipping failed).
 */
public class ZipHandler extends Handler {
    public static final int MSG_ZIP_DONE = 515;

    public ZipHandler() {
        super(Looper.getMainLooper());
    }
}
