/*
 * Calls onSongChanged on every registered OneSongChangeListener whenever a broadcast with a
 * non-null action arrives, using one shared instance from getInstance. The intent's contents are
 * not passed on; listeners learn only that a change occurred.
 */
package com.lenovo.music.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public final class OneSongChangeReceiver extends BroadcastReceiver {

    private static OneSongChangeReceiver instance = null;
    /**
     * Registration order is call order, and a listener added twice is called twice.
     */
    private ArrayList<OneSongChangeListener> listeners = new ArrayList<OneSongChangeListener>();

    public static synchronized OneSongChangeReceiver getInstance() {
        if (instance == null) {
            instance = new OneSongChangeReceiver();
        }
        return instance;
    }

    private OneSongChangeReceiver() {
    }

    public void addListener(OneSongChangeListener callback) {
        listeners.add(callback);
    }

    public void removeListener(OneSongChangeListener callback) {
        listeners.remove(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the presence of an action is checked, not its value.
        if (null != intent && null != intent.getAction()) {
            Log.i("OneSongChangeReceiver", "[onReceive() <--- OneSongChangeReceiver --->");

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onSongChanged();
            }
        }
    }

    /**
     * @ClassName: OneSongChangeListener
     * @Description: 单个音乐更新接口
     */
    public interface OneSongChangeListener {
        /**
         * Called when a single song changes.
         */
        void onSongChanged();

    }

}
