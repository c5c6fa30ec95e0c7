/*
 * Reacts to system audio focus changes for a RadioPlayManager: a transient loss pauses it
 * internally, a duckable loss lowers its volume to 0.1, a permanent loss pauses it, and a regain
 * either resumes playback or restores full volume. Three flags record which loss caused the
 * current state, so a later gain acts only on playback that this helper itself paused or ducked.
 * requestFocus and abandonFocus register and unregister this listener for the music stream, and
 * reset clears the flags and undoes any ducking.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioFocusHelper2 implements AudioManager.OnAudioFocusChangeListener {
	private boolean pausedByLoss = false;
	private RadioPlayManager playerController;
	private AudioManager audioManager;
	private boolean pausedByTransientLoss = false;
	private boolean ducked = false;

	public AudioFocusHelper2(Context context, RadioPlayManager pm) {
		Context mContext = context;
		playerController = pm;
		if (mContext != null) {
			audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	public void reset() {
		pausedByLoss = false;
		pausedByTransientLoss = false;
		// Volume is put back to 1.0 only when ducking was active, so reset leaves alone a volume
		// that was set some other way.
		if (ducked) {
			ducked = false;
			if (playerController != null) {
				playerController.setVolume(1.0f);
			}
		}
	}

	public boolean requestFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
				.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
				.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.i("RadioAudioFocusHelper", "Music AudioFocus Changed-->"
				+ focusChange);
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			// resume playback
			if (pausedByLoss || pausedByTransientLoss) {
				pausedByLoss = false;
				pausedByTransientLoss = false;

				if (playerController != null
						&& !playerController.isStatePlaying()) {

					playerController.setVolume(1.0f);
					playerController.resume();
				}
			} else if (ducked) {
				ducked = false;
				if (playerController != null
						&& playerController.isStatePlaying()) {

					playerController.setVolume(1.0f);
				}
			}
			break;
		// Lose audio focus for a short time.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.i("RadioAudioFocusHelper",
					"DD.W AudioFocusHelper AUDIOFOCUS_LOSS_TRANSIENT ");
			// The flag is set only while playing, so a later gain will not restart music that was
			// already stopped.
			if (playerController != null && playerController.isStatePlaying()) {
				pausedByTransientLoss = true;
				playerController.pauseInternal(false);
			}
			break;
		// Lose audio focus for a short time; keep playing at a lower volume.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (playerController != null && playerController.isStatePlaying()) {
				ducked = true;
				// 0.1f is the ducked level. A gain or reset brings it back to 1.0f.
				playerController.setVolume(0.1f);
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			// Lose audio focus for an unknown time.
			if (playerController != null && playerController.isStatePlaying()) {
				// Marked only when this helper did the pausing, so regaining focus resumes only
				// that playback.
				pausedByLoss = true;
				playerController.pause();
			}
			break;
		default:
			break;
		}
	}
}
