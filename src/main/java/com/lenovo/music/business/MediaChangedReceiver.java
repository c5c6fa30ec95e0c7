/*
 * Turns playback broadcasts into listener callbacks and play-history records. One shared receiver
 * calls onPlayStateChanged for the play-state action and onMetaChanged for every other action. For
 * the meta-changed action it also restarts a ten-second timer whose task records a play for the
 * current track. The last recorded path is held by MusicUtils, so a path equal to it is not
 * recorded again.
 */
package com.lenovo.music.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PlayRecordDbUtils;

import java.util.ArrayList;

public final class MediaChangedReceiver extends BroadcastReceiver {

    private static MediaChangedReceiver instance = null;
    private ArrayList<MediaChangedListener> listeners = new ArrayList<MediaChangedListener>();
    /**
     * Context of the most recent broadcast; the delayed task uses it to write the play record.
     */
    private Context context;
    /**
     * Created on the thread that constructs the singleton, so the delayed task runs on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Records one play per track, only when the current cache path differs from the last path (ignoring
     * case) and playback is active and the track is not online.
     */
    private Runnable delayedRefresh = new Runnable() {

        @Override
        public void run() {
            // An empty last path counts as different, so the first track played is recorded; a
            // last path "a.mp3" against a current "A.MP3" is skipped.
            if ((TextUtils.isEmpty(MusicUtils.getLastPath()) ||
                    !MusicUtils.getLastPath().equalsIgnoreCase(
                            MusicProxy.getCachePath()))
                    && !MusicProxy.isCurrentOnline()
                    && MusicProxy.isPlaying()) {
                // The path is saved before recording, so a later run for the same track skips it.
                MusicUtils.setLastPath(MusicProxy.getCachePath());
                PlayRecordDbUtils.recordPlay(context,
                        MusicProxy.getAudioId());
            }
        }
    };

    private MediaChangedReceiver() {
    }

    public static synchronized MediaChangedReceiver getInstance() {
        if (instance == null) {
            instance = new MediaChangedReceiver();
        }
        return instance;
    }

    public void addListener(MediaChangedListener callback) {
        listeners.add(callback);
    }

    public void removeListener(MediaChangedListener callback) {
        listeners.remove(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.i("MediaChangedReceiver", "[onReceive() <--- MEDIA CHANGED --->");

        // Any action other than play-state, including unknown ones, goes to onMetaChanged.
        if (intent.getAction().equalsIgnoreCase(
                "com.lenovo.music.playstatechanged_action")) {
            // Media Playback State Changed
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPlayStateChanged();
            }
        } else {
            // Media Meta Changed
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onMetaChanged();
            }
        }

        if (intent.getAction().equalsIgnoreCase(
                "com.lenovo.music.metachanged_action")) {
            try {
                // Cancels any pending record, so after rapid track changes only the track still
                // current ten seconds after the last change is recorded.
                handler.removeCallbacks(delayedRefresh);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            handler.postDelayed(delayedRefresh, 10000);
        }
    }

    public interface MediaChangedListener {
        /**
         * Called when the media meta changes.
         */
        void onMetaChanged();

        /**
         * Called when the playback state changes.
         */
        void onPlayStateChanged();
    }

}
