/*
 * Reacts to the platform's audio effect session broadcasts. An open broadcast passes the session
 * to EqualizerHelper.openSession, and a close broadcast passes it to closeSession. The static
 * isFirst flag is never reset here, so only the first valid open is forwarded, while every valid
 * close is passed on.
 */
package com.lenovo.music.effect.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.util.Log;

/**
 * 获取Session并初始化均衡器
 */
public class EqualizerSessionReceiver extends BroadcastReceiver {

    private static final String TAG = EqualizerSessionReceiver.class.getSimpleName();

    private static boolean isFirst = true;

    public EqualizerSessionReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        final String action = intent.getAction();
        // AudioSession检测
        final int SessionId = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                AudioEffect.ERROR_BAD_VALUE);
        // Intents without a session extra fall back to ERROR_BAD_VALUE and are dropped, along with
        // negative ids.
        if (SessionId == AudioEffect.ERROR_BAD_VALUE || SessionId < 0) {
            return;
        }
        Log.i(TAG, "[onReceive()] <isFirst=" + isFirst + ", action=" + action + ", audioSession=" + SessionId + ">");
        // OPEN
        if (AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(action) && isFirst) {
            EqualizerHelper.openSession(context, SessionId);
            isFirst = false;
        }
        // CLOSE
        if (AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION.equals(action)) {
            EqualizerHelper.closeSession(context, SessionId);
        
        }
    }
}
