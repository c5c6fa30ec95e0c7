/*
 * Finishes the activity handed to its constructor whenever a broadcast arrives, whatever the
 * intent's contents.
 */
package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the given activity when the broadcast is received.
 */
public class CloseSdkReceiver extends BroadcastReceiver{
    private Activity activity;

    public CloseSdkReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null activity ignores every broadcast.
        if (activity != null) {
            activity.finish();
        }
    }
}
