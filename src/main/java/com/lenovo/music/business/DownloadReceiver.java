/*
 * Passes download-service broadcasts on to registered listeners. One shared receiver keeps a list
 * of DownloadListener callbacks. onReceive maps each of four action strings to one callback method
 * and calls it on every listener in registration order. Intents with any other action, or with no
 * action, reach no listener.
 */
package com.lenovo.music.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public final class DownloadReceiver extends BroadcastReceiver {

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static DownloadReceiver instance = null;
    /**
     * Duplicates are allowed, so a listener added twice is called twice per broadcast, and
     * removeListener drops only the first match.
     */
    private ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

    public static synchronized DownloadReceiver getInstance() {
        if (instance == null) {
            instance = new DownloadReceiver();
        }
        return instance;
    }

    private DownloadReceiver() {
    }

    public void addListener(DownloadListener callback) {
        listeners.add(callback);
    }

    public void removeListener(DownloadListener callback) {
        listeners.remove(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action is ignored rather than dispatched.
        if (null != intent && null != intent.getAction()) {
            Log.i("DownloadReceiver", "[onReceive() <--- DownloadReceiver --->");
            if (intent.getAction().equals("com.lenovo.music.DownloadService.ADDITEM")) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onItemAdded(intent);
                }
            } else if (intent.getAction().equals("com.lenovo.music.DownloadService.UPDATE")) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onItemUpdated(intent);
                }
            } else if (intent.getAction().equals("com.lenovo.music.DownloadService.STATUS_CHANGE")) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onStatusChanged(intent);
                }
            } else if (intent.getAction().equals("com.lenovo.music.DownloadService.DOWNLOAD_ERROR")) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDownloadError(intent);
                }
            }
        }
    }

    /**
     * Each method receives the raw broadcast intent, so listeners read any extras themselves.
     */
    public interface DownloadListener {
        /**
         * Called when a download item is added.
         * 
         * @param intent The intent Object.
         */
        void onItemAdded(Intent intent);

        /**
         * Called when a download item is updated.
         * 
         * @param intent The intent Object.
         */
        void onItemUpdated(Intent intent);

        /**
         * Called when a download status changes.
         * 
         * @param intent The intent the Object.
         */
        void onStatusChanged(Intent intent);

        /**
         * Called when a download error occurs.
         * 
         * @param intent The intent the Object.
         */
        void onDownloadError(Intent intent);
    }

}
