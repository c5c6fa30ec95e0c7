/*
 * Reacts to audio focus changes for a MediaPlayManager. Full loss pauses, transient loss calls
 * pausePlayback, a duckable loss drops the volume to 0.01, and regaining focus undoes whichever of
 * these it recorded. Three flags remember which action was taken, so a gain only restores what a
 * loss changed, and restoreVolume clears them.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.lenovo.music.effect.equalizer.EqualizerHelper;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    /**
     * audioManager stays null when the constructor gets a null context, and requestFocus and
     * abandonFocus need it to be set.
     */
    private AudioManager audioManager;
    private MediaPlayManager player;
    /**
     * Each flag is set only when the player was actually playing at the time focus was lost.
     */
    private boolean pausedByLoss = false;
    private boolean pausedByTransient = false;
    private boolean ducked = false;
    private Context context = null;
    /**
     * Left and right volumes refreshed on every focus change, and used when playback resumes or
     * ducking ends.
     */
    private float[] savedVolumes = null;

    public AudioFocusHelper(Context context, MediaPlayManager player) {
        this.context = context;
        this.player = player;

        if (context != null) {
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Clears both pause flags so a later focus gain does not resume playback. The volume is
     * restored only if ducking was active, using the volumes saved at the last focus change.
     */
    public void restoreVolume() {
        pausedByLoss = false;
        pausedByTransient = false;

        if (ducked) {
            ducked = false;

            if (player != null) {
                player.setVolume(savedVolumes[0], savedVolumes[1]);
            }
        }
    }

    /** Requests audio focus. Returns whether request was successful or not. */
    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Abandons audio focus. Returns whether request was successful or not. */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i("AudioFocusHelper", "Music AudioFocus Changed-->" + focusChange);

        // Read before the switch so that a gain applies the equalizer's current volumes rather
        // than stale ones.
        boolean isEqualizerEnabled = EqualizerHelper.isEffectEnabled(context);
        if (isEqualizerEnabled) {
            savedVolumes = EqualizerHelper.getSoundVolume(context);
        } else {
            savedVolumes = EqualizerHelper.getUnityVolume();
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Pauses are checked before ducking. Playback resumes only if the player is not
                // already playing, and the volume is set first so it does not start at the ducked
                // level.
                if (pausedByLoss || pausedByTransient) {
                    pausedByTransient = pausedByLoss = false;

                    if (player != null && !player.isPlaying()) {
                        player.setVolume(savedVolumes[0], savedVolumes[1]);
                        player.resumePlayback();
                    }
                } else if (ducked) {
                    // Ducking ended, so the saved volumes are put back if the player is still
                    // playing.
                    ducked = false;

                    if (player != null && player.isPlaying()) {
                        player.setVolume(savedVolumes[0], savedVolumes[1]);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback

                if (player != null && player.isPlaying()) {
                    pausedByLoss = true;
                    player.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop playback
                Log.i("AudioFocusHelper", "DD.W AudioFocusHelper AUDIOFOCUS_LOSS_TRANSIENT ");

                if (player != null && player.isPlaying()) {
                    pausedByTransient = true;
                    player.pausePlayback(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing at an attenuated level
                Log.i("AudioFocusHelper", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (player != null && player.isPlaying()) {
                    ducked = true;
                    Log.i("AudioFocusHelper", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: setVolume(0)");
                    // Drops to 0.01 on both channels instead of pausing. The ducked flag lets the
                    // next gain restore the saved volumes.
                    player.setVolume(0.01f, 0.01f); // we'll be relatively quiet
                }
                break;
        }
    }
}
