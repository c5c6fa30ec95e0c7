/*
 * Runs String.format on the message before passing it to Logcat, so the format and its args must
 * match or the call throws.
 */
package com.lenovo.lenovoabout.update.base;

import android.util.Log;

public class LogHelper {

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
