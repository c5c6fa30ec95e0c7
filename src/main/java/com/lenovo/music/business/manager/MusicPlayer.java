/*
 * Routes playback commands to one of two engines: a local player for files and cached songs, and
 * an online streaming manager. The engine is chosen by the isLocal flag, which openMusic or
 * openPath sets when a track is opened. Start, pause, resume, seek and the getters all forward to
 * whichever engine the flag selects. Equalizer volume targets are loaded on each start and resume,
 * and when gradient song switching is on, a Handler message loop fades toward them instead of
 * jumping. Both engines share the local player's audio session id, set at construction and again
 * after reset.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.music.MusicApp;
import com.lenovo.music.effect.equalizer.EqualizerHelper;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.utils.LogHelper;

public class MusicPlayer {
	private static MusicPlayer instance = null;
	private Context context = null;
	private LocalPlayer localPlayer = null;
	private OnlinePlayerManager onlinePlayer = null;
	/**
	 * True while the local engine owns playback; openMusic also sets it true for an online entry
	 * that already has a successful offline copy.
	 */
	private boolean isLocal = true;
	/**
	 * Mirrors MusicItem.isSuccess from the last openMusic call; start and pause use it to send a
	 * non-local track to the local engine.
	 */
	private boolean isOfflineReady = false;
	/**
	 * Target left and right volumes at index 0 and 1, loaded by loadVolumeSettings; the fade
	 * handler ramps toward them.
	 */
	private float[] volumeLevels = null;
	/**
	 * Current volumes during a fade; reset to zero before every volume load, so a fade always
	 * starts from silence.
	 */
	private float leftVolume = 0;
	private float rightVolume = 0;

	private MusicPlayer(Context context) {
		this.context = context;
		if (this.context != null) {
			localPlayer = LocalPlayer.getInstance(this.context);
			onlinePlayer = OnlinePlayerManager.getInstance(this.context);
			/* get local sessionId, and using this id for online */
			int sessionId = localPlayer.getAudioSessionId();
			onlinePlayer.setAudioSessionId(sessionId);
		}
	}

	/**
	 * Lazy singleton without synchronisation; only the first call's context is kept and later
	 * arguments are ignored. A null context leaves both engines null, so the forwarding methods
	 * then return their defaults of 0 or false.
	 */
	public static MusicPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new MusicPlayer(context);
		}
		return instance;
	}

	public void openMusic(MusicItem entry) {
		long s1 = System.currentTimeMillis();
		LogHelper.info("test_time", "MusicPlayer openMusic is in.");
		if (entry == null) {
			LogHelper.error("MusicPlayer", "openMusic entry is null!");
			return;
		}
		// Example: an online entry with a cached copy sets isLocal true and plays the cache path
		// locally; an online entry without one is streamed by song id; a local entry plays its
		// cache path locally.
		boolean isLoc = !entry.isOnline();
		boolean isOfflineSuccess = entry.isSuccess();
		if (isOfflineSuccess) {
			isLocal = true;
		} else {
			isLocal = isLoc;
		}
		LogHelper.error("MusicPlayer", "openMusic mIsLocal = " + isLocal);
		isOfflineReady = isOfflineSuccess;
		if (!isLoc) {
			if (isOfflineSuccess) {
				if (localPlayer != null) {
					String path = entry.getCachePath();
					if (path != null && path.length() != 0) {
						localPlayer.setDataSourceAsync(path);
					}
				}
			} else {
				if (onlinePlayer != null) {
					Music2 music = entry.getMusic();
					if (music != null) {
						// songId must be a decimal long string; Long.parseLong throws
						// NumberFormatException otherwise, and nothing here catches it.
						onlinePlayer.playOnline(Long.parseLong(music.songId),
								false);
					}
				}
			}
		} else {
			if (localPlayer != null) {
				String path = entry.getCachePath();
				if (path != null && path.length() != 0) {
					localPlayer.setDataSourceAsync(path);
				}
			}
		}
		long e1 = System.currentTimeMillis();
		LogHelper.info("test_time", "MusicPlayer openMusic is end ," + "cost time : " + (e1 - s1));
	}

	/**
	 * Plays an arbitrary path synchronously on the local engine; isOfflineReady keeps whatever the
	 * last openMusic set.
	 */
	public void openPath(String path) {
		isLocal = true;
		if (localPlayer != null && path != null && path.length() != 0) {
			localPlayer.setDataSource(path);
		}
	}

	public boolean isReady() {
		// Operator precedence makes the condition (isLocal && localPlayer != null), so streamed
		// tracks and a missing local engine both report ready.
		return isLocal && localPlayer != null ? localPlayer.isSourceReady()
				: true;
	}

	public boolean isPrepared() {
		if (isLocal) {
			if (localPlayer != null) {
				return localPlayer.isPrepared();
			}
		} else {
			if (onlinePlayer != null) {
				return onlinePlayer.isPrepared();
			}
		}
		return false;
	}

	public void start() {
		LogHelper.info("MusicPlayer", "start");
		leftVolume = 0;
		rightVolume = 0;
		// Must run before the engine starts: with gradient switching on, it sets volume to zero
		// and queues the first fade step, which also starts the engine if it is not yet playing.
		loadVolumeSettings();
		if (isLocal) {
			if (localPlayer != null) {
				localPlayer.start();
			}
		} else {
			if (isOfflineReady) {
				if (localPlayer != null) {
					localPlayer.start();
				}
			} else {
				if (onlinePlayer != null) {
					onlinePlayer.start();
				}
			}
		}
	}

	public void stop() {
		LogHelper.info("MusicPlayer", "stop");
		if (MusicApp.getSettings().isGradientSwitchSong()) {
			// Dropping pending fade-in steps keeps the handler from restarting the engine after
			// stop.
			fadeHandler.removeMessages(START);
		}

		if (localPlayer != null) {
			localPlayer.stop();
		}
		if (onlinePlayer != null) {
			onlinePlayer.stop();
		}
	}

	public void pause(boolean appQuit) {
		LogHelper.info("MusicPlayer", "pause");
		// Pending fade steps are cleared first, since a queued START step would call start on the
		// paused engine.
		fadeHandler.removeMessages(START);
		fadeHandler.removeMessages(PAUSE);
		if (isLocal) {

			if (localPlayer != null) {
				localPlayer.pause();
			}
		} else {
			if (isOfflineReady) {
				if (localPlayer != null) {
					localPlayer.pause();
				}
			} else {
				if (onlinePlayer != null) {
					onlinePlayer.pause();
				}
			}
		}

	}

	/**
	 * Example with gradient on and targets of 1.0 and 1.0: volume goes to 0, then the handler adds
	 * 0.01 every 40 ms and reaches the targets after about 100 steps, roughly 4 seconds. With
	 * gradient off, the targets are applied at once.
	 */
	private void loadVolumeSettings() {
		boolean enable = EqualizerHelper.isEffectEnabled(context);
		leftVolume = 0;
		rightVolume = 0;
		if (enable) {
			volumeLevels = EqualizerHelper.getSoundVolume(context);
		} else {
			volumeLevels = EqualizerHelper.getUnityVolume();
		}

		if (MusicApp.getSettings().isGradientSwitchSong()) {
			// Silence is set before START is queued so the first step rises from zero; both
			// message types are removed so two loops never step at once.
			setVolume(leftVolume, rightVolume);
			fadeHandler.removeMessages(START);
			fadeHandler.removeMessages(PAUSE);
			fadeHandler.sendEmptyMessage(START);
		} else {
			leftVolume = volumeLevels[0];
			rightVolume = volumeLevels[1];
			setVolume(leftVolume, rightVolume);
		}
		Log.d("MusicPlayer", "WT4 mLeftVolume[0] = " + leftVolume
				+ "; mRightVolume = " + rightVolume);
	}

	public void resume() {
		LogHelper.info("MusicPlayer", "resume");
		leftVolume = 0;
		rightVolume = 0;
		loadVolumeSettings();
		if (isLocal) {
			if (localPlayer != null) {
				localPlayer.resume();
			}
		} else {
			if (onlinePlayer != null) {
				onlinePlayer.resume();
			}
		}
	}

	/**
	 * Fade messages are removed only when the gradient setting is on at the time of the call.
	 */
	public void release() {
		LogHelper.info("MusicPlayer", "release");
		if (MusicApp.getSettings().isGradientSwitchSong()) {
			fadeHandler.removeMessages(START);
			fadeHandler.removeMessages(PAUSE);
		}
		if (localPlayer != null) {
			localPlayer.release();
		}
		if (onlinePlayer != null) {
			try {
				onlinePlayer.release();
			} catch (IllegalArgumentException e) {
				LogHelper.info("MusicPlayer",
						"mOnlinePlayer.release: IllegalArgumentException("
								+ e.getMessage() + ") is handled.");
			}
		}
	}

	/**
	 * Destroys each engine, fetches a fresh instance and reattaches the old listener. The local
	 * engine is rebuilt first so the new online manager receives the new local session id, and the
	 * online branch reads localPlayer, so it relies on a local engine being present.
	 */
	public void reset() {
		LogHelper.info("MusicPlayer", "reset");
		if (localPlayer != null) {
			localPlayer.destroy();
			OnlinePlayerListener l = localPlayer.getListener();
			localPlayer = LocalPlayer.getInstance(context);
			localPlayer.setListener(l);
		}
		if (onlinePlayer != null) {
			onlinePlayer.destroy();
			OnlinePlayerListener l = onlinePlayer.getListener();
			onlinePlayer = OnlinePlayerManager.getInstance(context);
			onlinePlayer.setListener(l);
			/* get local sessionId, and using this id for online */
			int sessionId = localPlayer.getAudioSessionId();
			onlinePlayer.setAudioSessionId(sessionId);
		}
	}

	public int getPosition() {
		if (isLocal) {
			if (localPlayer != null) {
				return localPlayer.getPosition();
			}
		} else {
			if (onlinePlayer != null) {
				return onlinePlayer.getPosition();
			}
		}
		return 0;
	}

	public int getDuration() {
		if (isLocal) {
			if (localPlayer != null) {
				return localPlayer.getDuration();
			}
		} else {
			if (onlinePlayer != null) {
				return onlinePlayer.getDuration();
			}
		}
		return 0;
	}

	public int seekTo(int destPosition) {
		LogHelper.info("MusicPlayer", "seek(" + destPosition + ")");
		if (isLocal) {
			if (localPlayer != null) {
				return localPlayer.seekTo(destPosition);
			}
		} else {
			if (onlinePlayer != null) {
				return onlinePlayer.seekTo(destPosition);
			}
		}
		return 0;
	}

	public int getAudioSessionId() {
		LogHelper.info("MusicPlayer", "getAudioSessionId()");
		if (isLocal) {
			if (localPlayer != null) {
				return localPlayer.getAudioSessionId();
			}
		} else {
			if (onlinePlayer != null) {
				return onlinePlayer.getAudioSessionId();
			}
		}
		return 0;
	}

	public boolean isActive() {
		if (isLocal) {
			if (localPlayer != null) {
				return localPlayer.isPlaying();
			}
		} else {
			if (onlinePlayer != null) {
				return onlinePlayer.isPlaying();
			}
		}
		return false;
	}

	/**
	 * Always asks the online manager, whichever engine is active.
	 */
	public long getDownloadProgress() {
		if (onlinePlayer != null) {
			return onlinePlayer.getDownloadProgress();
		}
		return 0;
	}

	public void setAutoSave(boolean autosave) {
		LogHelper.info("MusicPlayer", "setAutoSave(" + autosave + ")");
		if (onlinePlayer != null) {
			onlinePlayer.setAutoSave(autosave);
		}
	}

	/**
	 * The same listener is registered on both engines so callbacks arrive whichever one plays.
	 */
	public void setListener(OnlinePlayerListener l) {
		if (localPlayer != null) {
			localPlayer.setListener(l);
		}
		if (onlinePlayer != null) {
			onlinePlayer.setListener(l);
		}
	}

	public void setVolume(float leftVol, float rightVol) {
		LogHelper.info("MusicPlayer", "setVolume(" + leftVol + ","
				+ rightVol + ") mIsLocal = " + isLocal);
		if (isLocal) {
			if (localPlayer != null) {
				localPlayer.setVolume(leftVol, rightVol);
			}
		} else {
			if (onlinePlayer != null) {
				onlinePlayer.setVolume(leftVol, rightVol);
			}
		}
	}

	/**
	 * Message codes for fadeHandler: START steps volume up and PAUSE steps it down.
	 */
	private final static int START = 0;
	private final static int PAUSE = 1;
	// Fades the volume in (START) or out (PAUSE) by 0.01 every 40 ms.
	private final Handler fadeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				// A fade-in step also starts the selected engine when it is not playing, so
				// queuing START alone is enough to begin playback.
				if (!isActive()) {
					if (isLocal) {
						if (localPlayer != null) {
							localPlayer.start();
						}
					} else {
						if (onlinePlayer != null) {
							onlinePlayer.start();
						}
					}
				}
				if (leftVolume < volumeLevels[0]) {
					leftVolume += 0.01f;
					fadeHandler.sendEmptyMessageDelayed(START, 40);
				}
				if (rightVolume < volumeLevels[1]) {
					rightVolume += 0.01f;
					// Removing before re-sending leaves at most one pending START, even when both
					// channels rose in this step.
					fadeHandler.removeMessages(START);
					fadeHandler.sendEmptyMessageDelayed(START, 40);
				}
				setVolume(leftVolume, rightVolume);
				break;
			case PAUSE:
				if (isActive()) {
					// Runs only while playing; each step lowers each channel by 0.01, and once
					// both are below 0.01 the engine is paused. From 0.5 this takes 50 steps,
					// about 2 seconds.
					if (leftVolume >= 0.01f) {
						leftVolume -= 0.01f;
						fadeHandler.sendEmptyMessageDelayed(PAUSE, 40);
					}
					if (rightVolume >= 0.01f) {
						rightVolume -= 0.01f;
						fadeHandler.removeMessages(PAUSE);
						fadeHandler.sendEmptyMessageDelayed(PAUSE, 40);
					}

					setVolume(leftVolume, rightVolume);
					if (rightVolume < 0.01f && leftVolume < 0.01f) {
						if (isLocal) {
							if (localPlayer != null) {
								localPlayer.pause();
							}
						} else {
							if (onlinePlayer != null) {
								onlinePlayer.pause();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Cancels both fade directions without touching playback or the current volume.
	 */
	public void clearFadeMessages()
	{
		fadeHandler.removeMessages(START);
		fadeHandler.removeMessages(PAUSE);
	}
}
