/*
 * Thin wrapper over android.util.Log. It drops a message when the static enabled flag is false or
 * when StringUtils.isBlank reports the text as blank, which includes the literal "null".
 */
package com.lenovo.music.onlinesource.util;

import android.util.Log;

public class Logger {

    private static boolean enabled = true;

    public static void debug(String tag, String str) {
        if (enabled && !StringUtils.isBlank(str)) {
            Log.d(tag, str);
        }
    }

    public static void error(String tag, String str) {
        if (enabled && !StringUtils.isBlank(str)) {
            Log.e(tag, str);
        }
    }

    public static void info(String tag, String str) {
        if (enabled && !StringUtils.isBlank(str)) {
            Log.i(tag, str);
        }
    }
}
