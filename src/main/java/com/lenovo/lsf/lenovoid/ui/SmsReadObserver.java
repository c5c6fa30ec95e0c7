/*
 * Registers itself on the SMS inbox as soon as it is built. On each change it reads the body of
 * the newest message and hands the first 4-to-8-digit run to the listener. Callbacks arrive on the
 * activity's main thread through the Handler. Every failure, such as a refused registration or
 * query, is only printed.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox while the activation screen is open and hands the code (4 to 8 digits)
 * of the newest message to the listener.
 */
class SmsReadObserver extends ContentObserver {

    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    /**
     * The lookarounds stop the run from being part of a longer number: "code 482913." yields
     * 482913, while a 10-digit run yields nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<![0-9])([0-9]{4,8})(?![0-9])");

    private final Activity activity;
    private final SmsCodeListener listener;

    SmsReadObserver(Activity activity, SmsCodeListener listener) {
        super(new Handler(activity.getMainLooper()));
        this.activity = activity;
        this.listener = listener;
        try {
            activity.getContentResolver().registerContentObserver(INBOX, true, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor c = null;
        try {
            // Sorted newest first, so moveToFirst lands on the latest message.
            c = activity.getContentResolver().query(INBOX, new String[] { "body" }, null, null,
                    "date desc");
            if (c != null && c.moveToFirst()) {
                Matcher m = CODE.matcher(c.getString(0));
                if (m.find()) {
                    listener.onCode(m.group(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
