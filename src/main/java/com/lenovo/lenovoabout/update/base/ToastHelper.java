/*
 * Shows short toasts by resource id from the stored context; the enabled flag, true until
 * setEnabled(false), lets callers mute toasts without removing the calls.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts while enabled (the default); disabled, showToast does nothing.
 */
public class ToastHelper {
    Context context;
    boolean enabled = true;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showToast(int resId) {
        if (enabled) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
