package com.lenovo.feedback.util;

import android.content.Context;
import android.widget.Toast;

import com.lenovo.music.R;

public class ToastUtils {

    /**
     * Shows a short toast with the given message resource.
     */
    public static void showToast(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * show the net isn't open toast
     */
    public static void showNetworkClosedToast(Context context) {
        showToast(context, R.string.fb_net_close);
    }
}
