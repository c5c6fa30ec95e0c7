/*
 * Gives each task subclass the shared feedback SDK manager for a given Android context.
 */
package com.lenovo.feedback.packet;

import android.content.Context;

import com.lenovo.feedback.util.sdk.FeedbackSdkManager;

public abstract class BaseTask {
    protected FeedbackSdkManager getManager(Context context) {
        return FeedbackSdkManager.getInstance(context);
    }
}
