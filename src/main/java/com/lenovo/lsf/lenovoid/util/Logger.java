/*
 * Thin static wrappers over android.util.Log. Any message object is turned into text with
 * String.valueOf, so a null message is logged as "null". Methods taking a tag pass it through
 * unchanged, and the tagless overloads log under TAG. Several of the names write at debug level.
 * The Throwable overloads hand the exception to Log, which adds its stack trace to the output.
 */
package com.lenovo.lsf.lenovoid.util;

import android.util.Log;

/**
 * Log output of the account part, under the tag the caller gives ("LenovoID" when none).
 */
public class Logger {

    /**
     * Tag used by the overloads that take no tag.
     */
    private static final String TAG = "LenovoID";

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void debugWithTag(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, Object msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void warn(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logWithTag(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
