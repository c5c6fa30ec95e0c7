package com.lenovo.music.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.music.business.manager.RadioServiceHolder;
import com.lenovo.music.utils.LogHelper;

/**
 * Broadcasts radio changes and forwards them to the radio service when one is held. getInstance is
 * not synchronized.
 */
public final class RadioNotifyController {

    private static RadioNotifyController instance = null;

    public static RadioNotifyController getInstance() {
        if (instance == null) {
            instance = new RadioNotifyController();
        }
        return instance;
    }

    private RadioNotifyController() {
    }

    /**
     * Broadcasts the given action to notify that a change has taken place in the radio playback.
     */
    public void notifyChanged(Context context, String what) {
        notifyChangedWithExtras(context, what, null);
    }

    /**
     * Broadcasts the given action with the given extras and passes it on to the radio service.
     */
    public void notifyChangedWithExtras(Context context, String what, Bundle data) {
        // A null context or empty action returns before broadcasting.
        if (context == null) {
            LogHelper.error(RadioNotifyController.class.getSimpleName(), "notifyChanged: mContext is null.");
            return;
        }

        if (TextUtils.isEmpty(what)) {
            return;
        }
        LogHelper.info(RadioNotifyController.class.getSimpleName(), "notifyChanged: " + what);

        Intent intent = new Intent(what);
        if (data != null) {
            intent.putExtras(data);
        }
        context.sendBroadcast(intent);

        // A missing service is not an error. The broadcast has already gone out, and only the
        // service callback is skipped.
        if (RadioServiceHolder.getService() != null) {
            RadioServiceHolder.getService().handlePlayerAction(what);
        }
    }

}
