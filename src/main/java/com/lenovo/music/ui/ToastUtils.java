/*
 * Shows short toasts through one check: a null context or text, or the flag set to background,
 * shows nothing, and every other method ends in show(Context, String).
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the music screens. While the app is in the background (see
 * setAppOnForeground) no toast is shown.
 */
public class ToastUtils {

    /**
     * Volatile, so a change made on one thread is seen by other threads.
     */
    private static volatile boolean appOnForeground = true;

    public static void setAppOnForeground(boolean onForeground) {
        appOnForeground = onForeground;
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void show(Context context, String text) {
        if (context == null || text == null || !appOnForeground) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }
}
