/*
 * Wraps one online MusicPlayer for radio playback. The constructor builds the player and attaches
 * five callback adapters that forward prepare, buffering, completion, block and error events to an
 * optional OnlinePlayerListener. Playback calls go to the player when it exists, and play() also
 * sets auto-save from the download-while-listen setting. When the gradient-switch setting is on,
 * start() resets a volume field to zero and a Handler steps it toward 1.0. A separate down-step
 * message pauses the player once the volume falls below 0.01. reinitialize() releases the current
 * player and builds a new one.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.music.MusicApp;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.player.MusicPlayer.BlockListener;
import com.lenovo.music.onlinesource.player.MusicPlayer.BufferingListener;
import com.lenovo.music.onlinesource.player.MusicPlayer.CompletionListener;
import com.lenovo.music.onlinesource.player.MusicPlayer.ErrorListener;
import com.lenovo.music.onlinesource.player.MusicPlayer.PreparedListener;
import com.lenovo.music.onlinesource.player.PlayerSettingsManager;
import com.lenovo.music.utils.LogHelper;

public class RadioPlayerManager {
	private  com.lenovo.music.onlinesource.player.MusicPlayer player=null;
	private OnlinePlayerListener listener;

	/**
	 * The high flag is only logged; the bitrate is always a fixed default. Nothing happens when no
	 * player was created because the context was null.
	 */
	public void play(long musicId, boolean high) {
		LogHelper.info("RadioPlayer", "play(" + musicId + "," + high + ")");
		if (player != null) {
			player.prepare(musicId, BaiduSdkUtil.defaultBitrate);
			boolean download=MusicApp.getSettings().isDownloadWhileListen();
			setAutoSave(download);
			// Auto-save is switched back off for a song DownloadProxy already reports as
			// downloaded. So with download-while-listen on, auto-save stays on only for songs not
			// yet saved.
			if (download && DownloadProxy.getInstance().isDownloaded(musicId)){
				setAutoSave(false);		
			}
		}
	}

	private Context context=null;
	
	/**
	 * Preparation is reported to the listener as onBuffering, not as a separate prepared event.
	 */
	private PreparedListener startListener = new PreparedListener() {

		@Override
		public void onPrepared() {
			if(listener!=null)
				listener.onBuffering();
		}
	};

	private BufferingListener bufferingListener = new BufferingListener() {

		@Override
		public void onBufferingUpdate(int percent) {
			if(listener!=null)
				listener.onBufferingUpdate(percent);
		}

		@Override
		public void onBufferingEnd() {
			Log.i("RadioPlayer", "onBufferingEnd");
			if(listener!=null)
				listener.onBufferingEnd();
		}
	};

	private CompletionListener completionListener = new CompletionListener() {

		@Override
		public void onCompletion() {
			Log.i("RadioPlayer", "completed.");
			if(listener!=null)
				listener.onCompleted();
		}
	};

	private BlockListener blockedListener = new BlockListener() {

		@Override
		public void onBlocked() {
			Log.e("RadioPlayer", "onBlocked");
			if(listener!=null)
				listener.onBlocked();

		}
	};

	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public boolean onError(int what) {
			Log.e("RadioPlayer", "onError: " + what);
			// With no listener, the error is returned to the player as unhandled (false).
			if(listener==null){
				return false;
			}
			return listener.onErrorCode(what);
		}
	};

	/**
	 * With a null context the player stays null. The playback methods then skip it and the getters
	 * return 0 or false.
	 */
	public RadioPlayerManager(Context context) {
		this.context=context;
		createPlayer();
	}

	private void createPlayer() {
		if (this.context != null) {
			player = new com.lenovo.music.onlinesource.player.MusicPlayer(this.context);
			player.setOnPreparedListener(startListener);
			player.setOnBufferingListener(bufferingListener);
			player.setOnCompletionListener(completionListener);
			player.setOnBlockListener(blockedListener);
			player.setOnErrorListener(errorListener);
			// The session id comes from MusicProxy.getAudioSessionId() at creation and is refreshed by
			// reinitialize().
			player.setSessionId(MusicProxy.getAudioSessionId());
		}
	}

	/**
	 * Returns true whether or not a player exists.
	 */
	public boolean isInitialized() {
		return true;
	}
	
	public void start() {
		LogHelper.info("RadioPlayer", "start()");
		// Fade-in path: the volume restarts at 0, and the player is started only if it is not
		// already playing. Any pending up or down step is dropped before a single new up-step
		// chain begins.
		if (MusicApp.getSettings().isGradientSwitchSong()) {
			volume = 0.0f;
			setVolume(volume);
			if (player != null&&!isPlaying()) {
				player.start();

			}
			volumeHandler.removeMessages(VOLUME_UP_MSG);
			volumeHandler.removeMessages(VOLUME_DOWN_MSG);
			volumeHandler.sendEmptyMessage(VOLUME_UP_MSG);

		} else {
			if (player != null) {
				player.start();
			}
		}
	}
	
	public void stop() {
		LogHelper.info("RadioPlayer", "stop()");
		if (player != null) {
			player.stop();
		}
	}

	public void pause() {
		LogHelper.info("RadioPlayer", "pause()");
		if (player != null) {
			player.pause();
		}
		// Stops a running fade-in so the volume no longer climbs while paused. resume() restarts
		// playback without a fade, whereas start() fades in again from zero.
		if (MusicApp.getSettings().isGradientSwitchSong()) {
			if (volumeHandler.hasMessages(VOLUME_UP_MSG)) {
				volumeHandler.removeMessages(VOLUME_UP_MSG);
			}
		}
	}

	public void resume() {
		LogHelper.info("RadioPlayer", "resume()");
		if (player != null) {
			player.start();
		}
	}

	public void release() {
		LogHelper.info("RadioPlayer", "release()");
		if (player != null) {
			// Only IllegalArgumentException is caught. The player field keeps its reference after
			// release, so it must not be used again until createPlayer replaces it, as
			// reinitialize does.
			try {
				player.stop();
				player.release();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void openMusic(Music2 entry) {
		LogHelper.info("RadioPlayer", "openMusic");
		if (entry == null) {
			LogHelper.error("RadioPlayer", "openMusic entry is null!");
			return;
		}
		// songId must parse as a long or NumberFormatException is thrown. The high flag passed is
		// always false.
		play(Long.parseLong(entry.songId), false);
		
	}
	
	public void reinitialize() {
		if (player != null) {
			// The session id is set before release() stops and releases the player.
			player.setSessionId(MusicProxy.getAudioSessionId());
		}
		release();
		createPlayer();
	}

	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	public int getPosition() {
		return player != null ? player.getPosition() : 0;
	}

	/**
	 * These are the message codes for volumeHandler. Up steps repeat every 50 ms and down steps
	 * every 15 ms.
	 */
	private final static int VOLUME_UP_MSG = 0;
	private final static int VOLUME_DOWN_MSG = 1;
	private float volume = 0f;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates this manager.
	 */
	private final Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VOLUME_UP_MSG) {
				// Each up step adds 0.01 and reschedules itself until the volume reaches 1.0,
				// where it is clamped. Starting from 0, that is about 100 steps of 50 ms, roughly
				// five seconds.
				volume += 0.01f;
				if (volume < 1.0f) {
					volumeHandler.sendEmptyMessageDelayed(VOLUME_UP_MSG, 50);
				} else {
					volume = 1.0f;
				}
				setVolume(volume);
			}else if(msg.what == VOLUME_DOWN_MSG){
				// Down steps run only while playing. Once the volume drops below 0.01, no further
				// step is queued and the player is paused. For example, starting from 0.05 takes
				// about five steps of 15 ms each.
				if (isPlaying()) {
					volume -= 0.01f;
					if (volume >= 0.01f) {						
						setVolume(volume);
						volumeHandler.sendEmptyMessageDelayed(VOLUME_DOWN_MSG, 15);

					}
					if(volume<0.01f){
						if (player != null) {
							player.pause();						
						}
					}
				}
			}

		}
	};

	public void setVolume(float vol) {
		LogHelper.info("RadioPlayer", "setVolume("+vol+")");
		if (player != null) {
			// Volume is not applied to the online player.
		}
	}

	public int getAudioSessionId() {
		LogHelper.info("RadioPlayer", "getAudioSessionId()");
		return player != null ? player.getSessionId() : 0;
	}

	public boolean isPlaying() {
		LogHelper.info("RadioPlayer", "isPlaying()");
		return player != null ? player.isPlaying() : false;
	}

	public boolean isPrepared() {
		return player != null ? player.isPrepared() : false;
	}

	public long getDownloadProgress() {
		LogHelper.info("RadioPlayer", "downloadProgress()");
		return player != null ? player.getDownloadProgress() : 0;
	}

	/**
	 * Needs both a player and a context. The flag is written to the PlayerSettingsManager obtained
	 * for the context, not to this player object.
	 */
	public void setAutoSave(boolean autosave) {
		LogHelper.info("RadioPlayer", "setAutoSave(" + autosave + ")");
		if (player != null && context != null) {
			PlayerSettingsManager.getInstance(context).setAutoSave(autosave);
		}
	}

	/**
	 * Null is accepted; every callback adapter checks for a missing listener.
	 */
	public void setListener(OnlinePlayerListener listener) {
		this.listener = listener;
	}
}
