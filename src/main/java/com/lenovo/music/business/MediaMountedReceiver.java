/*
 * Reports the external storage state to registered listeners. On any broadcast it reads
 * Environment.getExternalStorageState() and passes that string to each MediaMountedListener. Mount
 * and unmount actions are also logged. The state is read at delivery time rather than taken from
 * the intent.
 */
package com.lenovo.music.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;

public class MediaMountedReceiver extends BroadcastReceiver {

    private static MediaMountedReceiver instance = null;
    private ArrayList<MediaMountedListener> listeners = new ArrayList<MediaMountedListener>();

    public static synchronized MediaMountedReceiver getInstance() {
        if (instance == null) {
            instance = new MediaMountedReceiver();
        }
        return instance;
    }

    private MediaMountedReceiver() {
    }

    public void addListener(MediaMountedListener callback) {
        listeners.add(callback);
    }

    public void removeListener(MediaMountedListener callback) {
        listeners.remove(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read once before dispatch, so all listeners get the same value, including for actions
        // other than mount and unmount.
        String status = Environment.getExternalStorageState();
        if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
            Log.i("MediaMountedReceiver", "[onReceive() <--- UNMOUNTED --->");
        } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
            Log.i("MediaMountedReceiver", "[onReceive() <--- MOUNTED --->");
        }

        // With no listeners the broadcast is only logged.
        if (listeners == null || listeners.isEmpty())
            return;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStorageStatus(status);
        }
    }

    /**
     * The state string is one of Environment's MEDIA_* constants, such as "mounted".
     */
    public interface MediaMountedListener {
        /**
         * Called with the current external storage state.
         * 
         * @param state the external storage state
         */
        void onStorageStatus(String state);
    }

}
