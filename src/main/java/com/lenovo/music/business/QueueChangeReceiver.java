/*
 * Calls onQueueChanged on every registered QueueChangeListener for each broadcast it receives,
 * through one shared instance from getInstance.
 */
package com.lenovo.music.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class QueueChangeReceiver extends BroadcastReceiver {

    private static QueueChangeReceiver instance = null;
    /**
     * Listeners are called in registration order, and a duplicate registration is called twice.
     */
    private ArrayList<QueueChangeListener> listeners = new ArrayList<QueueChangeListener>();

    public static synchronized QueueChangeReceiver getInstance() {
        if (instance == null) {
            instance = new QueueChangeReceiver();
        }
        return instance;
    }

    private QueueChangeReceiver() {
    }

    public void addListener(QueueChangeListener callback) {
        listeners.add(callback);
    }

    public void removeListener(QueueChangeListener callback) {
        listeners.remove(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither the intent nor its action is checked, so any delivery, whatever its action,
        // notifies all listeners.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onQueueChanged();
        }
    }

    public interface QueueChangeListener {
        /**
         * Called when the play queue changes.
         */
        void onQueueChanged();
    }

}
