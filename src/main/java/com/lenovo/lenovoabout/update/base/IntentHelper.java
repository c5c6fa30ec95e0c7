/*
 * Builds view or mailto intents from plain strings and starts them from the stored context; an
 * empty string returns before any intent is made.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens links and the mail composer; a missing handler is ignored.
 */
public class IntentHelper {
    Context context;

    public IntentHelper(Context context) {
        this.context = context;
    }

    public void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void sendEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    void start(Intent intent) {
        try {
            // NEW_TASK lets the start succeed when the context is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
