/*
 * Thin static wrappers over android.util.Log: each forwards the tag and message, and the throwable
 * where given, to one Log level and returns Log's result.
 */
package com.lenovo.music.utils;

import android.util.Log;

/**
 * This class for logs
 * 
 */
public class LogHelper {

    public static final int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static final int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    /**
     * notice logs at the same info level as info, so the two cannot be told apart in logcat.
     */
    public static final int notice(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static final int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static final int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static final int error(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

}
