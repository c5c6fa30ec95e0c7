/*
 * Relays any broadcast with a non-null action to every registered LandCoverListener as
 * onLandCoverChanged, using one shared instance. The intent's action and extras are not passed on,
 * so listeners learn only that a change happened.
 */
package com.lenovo.music.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public final class LandCoverReceiver extends BroadcastReceiver {

    private static LandCoverReceiver instance = null;

    /**
     * Kept in registration order; a listener added twice is notified twice.
     */
    private ArrayList<LandCoverListener> listeners = new ArrayList<LandCoverListener>();

    public static synchronized LandCoverReceiver getInstance() {
        if (instance == null) {
            instance = new LandCoverReceiver();
        }
        return instance;
    }

    private LandCoverReceiver() {
    }

    public void addListener(LandCoverListener callback) {
        listeners.add(callback);
    }

    public void removeListener(LandCoverListener callback) {
        listeners.remove(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent && null != intent.getAction()) {
            Log.i("LandCoverReceiver", "[onReceive() <--- LandCoverReceiver --->");

            // The action's value is never inspected, so every non-null action triggers the
            // callback.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onLandCoverChanged();
            }
        }
    }

    public interface LandCoverListener {
        /**
         * Called when the land cover changes.
         */
        void onLandCoverChanged();

    }

}
