/*
 * Routes playback-control broadcasts to registered PlayControlListeners. One shared receiver
 * matches the action against four exact strings: thumbnail update, system volume change, position
 * change and play-mode change. It then calls the matching callback on each listener in
 * registration order. Matching is case-sensitive through equals, and any other or missing action
 * is ignored.
 */
package com.lenovo.music.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * @ClassName: PlayControlReceiver
 * @Description: 播放控制接收器
 */
public final class PlayControlReceiver extends BroadcastReceiver {

    private static PlayControlReceiver instance = null;
    /**
     * A listener registered twice receives each callback twice, and removeListener drops one
     * registration.
     */
    private ArrayList<PlayControlListener> listeners = new ArrayList<PlayControlListener>();

    public static synchronized PlayControlReceiver getInstance() {
        if (instance == null) {
            instance = new PlayControlReceiver();
        }
        return instance;
    }

    private PlayControlReceiver() {
    }

    public void addListener(PlayControlListener callback) {
        listeners.add(callback);
    }

    public void removeListener(PlayControlListener callback) {
        listeners.remove(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent && null != intent.getAction()) {
            Log.i("DownloadReceiver", "[onReceive() <--- PlayControlReceiver --->");
            // The thumbnail action has no package prefix, unlike the position and play-mode
            // actions below.
            if (intent.getAction().equals("ACTION_UPDATE_NOWPLAYING_THUMNAIL")) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onNowPlayingThumbnail();
                }
            } else if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onVolumeChanged();
                }
            } else if (intent.getAction().equals("com.lenovo.music.positionchanged_action")) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onPositionChanged();
                }
            } else if (intent.getAction().equals("com.lenovo.music.playmodechanged_action")) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onPlayModeChanged();
                }
            }
        }
    }

    /**
     * @ClassName: PlayControlListener
     * @Description: 播放控制接口
     */
    public interface PlayControlListener {
        /**
         * Called when the now playing thumbnail should be updated.
         */
        void onNowPlayingThumbnail();

        /**
         * Called when the volume changes.
         */
        void onVolumeChanged();

        /**
         * Called when the playback position changes.
         */
        void onPositionChanged();

        /**
         * Called when the play mode changes.
         */
        void onPlayModeChanged();

    }

}
