/*
 * Every message goes to Android's log under the one tag "Feedback", prefixed by the caller's own
 * tag, so a single filter shows all feedback logs. Both log and debug write at debug level.
 */
package com.lenovo.feedback.util;

import android.util.Log;

/**
 * Logging of the feedback screens; the tag is a class's simple name or the given text.
 */
public class Logger {
    static final String TAG = "Feedback";

    static String tag(Object tag) {
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        // Any other object gives its toString text, and null gives "null".
        return String.valueOf(tag);
    }

    public static void log(Object tag, String msg) {
        Log.d(TAG, tag(tag) + ": " + msg);
    }

    public static void log(Object tag, String msg, Throwable t) {
        Log.d(TAG, tag(tag) + ": " + msg, t);
    }

    public static void debug(Object tag, String msg) {
        Log.d(TAG, tag(tag) + ": " + msg);
    }

    public static void info(Object tag, String msg) {
        Log.i(TAG, tag(tag) + ": " + msg);
    }

    public static void warn(Object tag, String msg) {
        Log.w(TAG, tag(tag) + ": " + msg);
    }

    public static void error(Object tag, String msg) {
        Log.e(TAG, tag(tag) + ": " + msg);
    }

    public static void error(Object tag, String msg, Throwable t) {
        Log.e(TAG, tag(tag) + ": " + msg, t);
    }
}
