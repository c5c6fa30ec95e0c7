/*
 * A lazy singleton wrapping a MusicPlayer that streams songs by id. playOnline prepares a song at
 * the default bitrate and sets auto-save from the download-while-listening setting, while the
 * start, pause, seek and volume calls pass straight through. The player's private listeners relay
 * its events to a single OnlinePlayerListener set with setListener, mapping prepared to
 * onBuffering and completion to onCompleted. If the player fails to initialize, the methods do
 * nothing and return 0 or false. destroy releases the player and drops the instance, so the next
 * getInstance builds a new one.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.util.Log;

import com.lenovo.music.MusicApp;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.onlinesource.player.MusicPlayer;
import com.lenovo.music.onlinesource.player.PlayerSettingsManager;
import com.lenovo.music.utils.LogHelper;

public class OnlinePlayerManager {
	private static OnlinePlayerManager instance = null;
	/**
	 * Stays null when no context was given or native initialization failed. Every method checks it
	 * before use.
	 */
	private MusicPlayer player = null;
	private OnlinePlayerListener listener;
	private Context context = null;
	
	private OnlinePlayerManager(Context context) {
		this.context = context;
		if (null != this.context) {
			try {
				player = new MusicPlayer(this.context);
				// The listener fields are initialized before the constructor body runs, so they
				// are already non-null when registered here.
				player.setOnPreparedListener(preparedListener);
				player.setOnBufferingListener(bufferListener);
				player.setOnCompletionListener(completionListener);
				player.setOnBlockListener(blockedListener);
				player.setOnErrorListener(errorListener);
			} catch (ExceptionInInitializerError ex) {
				// the native player can fail to initialize
				ex.printStackTrace();
			}
		}
	}

	public static OnlinePlayerManager getInstance(Context context) {
		// Not synchronized. The context from the first call is kept, and contexts passed later are
		// ignored.
		if (instance == null) {
			instance = new OnlinePlayerManager(context);
		}
		return instance;
	}
	
	/**
	 * isHD is only logged. The bitrate always comes from BaiduSdkUtil.defaultBitrate.
	 */
	public void playOnline(long songId, boolean isHD) {
		LogHelper.info("OnlinePlayer", "play(" + songId + "," + isHD + ")");
		if (null != player) {
			player.prepare(songId, BaiduSdkUtil.defaultBitrate);
			boolean ShouldDownloadWhileListen = MusicApp.getSettings().isDownloadWhileListen();
			// Auto-save first follows the setting, then is switched off for a song that is already
			// downloaded. With the setting on and the song saved, it goes true and then false.
			setAutoSave(ShouldDownloadWhileListen);
			if (ShouldDownloadWhileListen) {
				// if exist, not download again
				if(DownloadProxy.getInstance().isDownloaded(songId)) {
					setAutoSave(false);
				}
			}
			
		}
	}

	public void start() {
		LogHelper.info("OnlinePlayer", "start()");
		if (null != player) {
			player.start();
		}
	}

	public void stop() {
		LogHelper.info("OnlinePlayer", "stop()");
		if (null != player) {
			player.stop();
		}
	}
	
	public void pause() {
		LogHelper.info("OnlinePlayer", "pause()");
		if (null != player) {
			player.pause();
		}
	}
	
	public void resume() {
		LogHelper.info("OnlinePlayer", "resume()");
		if (null != player) {
			// resume does the same thing on the player as start.
			player.start();
		}
	}

	public void release() {
		LogHelper.info("OnlinePlayer", "release()");
		if (null != player) {
			player.stop();
			player.release();
		}
	}

	public void destroy() {
		release();
		// Clearing the singleton makes getInstance create a fresh manager and player instead of
		// reusing the released one.
		instance = null;
	}

	public int getPosition() {
		return (null != player) ? player.getPosition() : 0;
	}

	public int getDuration() {
		return (null != player) ? player.getDuration() : 0;
		
	}

	public int seekTo(int destPosition) {
		LogHelper.info("OnlinePlayer", "seek(" + destPosition + ")");
		return (null != player) ? player.seek(destPosition) : 0;
	}

	public void setAudioSessionId(int sid) {
		LogHelper.info("OnlinePlayer", "setAudioSessionId(" + sid + ")");
		if (null != player) {
			player.setSessionId(sid);
		}
	}

	public int getAudioSessionId() {
		LogHelper.info("OnlinePlayer", "getAudioSessionId()");
		return (null != player) ? player.getSessionId() : 0;
	}
	
	public boolean isPlaying() {
		return (null != player) ? player.isPlaying() : false;
	}
	
	public boolean isPrepared() {
		return (null != player) ? player.isPrepared() : false;
	}
	
	public long getDownloadProgress() {
		LogHelper.info("OnlinePlayer", "downloadProgress()");
		return (null != player) ? player.getDownloadProgress() : 0;
	}

	public void setAutoSave(boolean autosave) {
		LogHelper.info("OnlinePlayer", "setAutoSave(" + autosave + ")");
		if (null != player) {
			if (null != context) {
				// The flag is stored in PlayerSettingsManager rather than on the player, and only
				// when a player exists.
				PlayerSettingsManager.getInstance(context).setAutoSave(
						autosave);
			}
		}
	}

	public void setListener(OnlinePlayerListener listener) {
		this.listener = listener;
	}
	
	public OnlinePlayerListener getListener() {
		return listener;
	}


	private MusicPlayer.PreparedListener preparedListener = new MusicPlayer.PreparedListener() {
		@Override
		public void onPrepared() {
			if (null != listener) {
				// The prepared event is reported to the listener as onBuffering, not onPrepared.
				listener.onBuffering();
			}
		}
	};
	
	private MusicPlayer.BufferingListener bufferListener = new MusicPlayer.BufferingListener() {
		@Override
		public void onBufferingUpdate(int percent) {
			if (null != listener) {
				listener.onBufferingUpdate(percent);
			}
		}
		
		@Override
		public void onBufferingEnd() {
			Log.i("OnlinePlayer", "onBufferingEnd");
			if(null != listener) {
				listener.onBufferingEnd();
			}
		}
	};

	private MusicPlayer.CompletionListener completionListener = new MusicPlayer.CompletionListener() {
		@Override
		public void onCompletion() {
			Log.i("OnlinePlayer", "completed.");
			if(null != listener) {
				listener.onCompleted();
			}
		}
	};
	
	private MusicPlayer.BlockListener blockedListener = new MusicPlayer.BlockListener() {
		@Override
		public void onBlocked() {
			Log.e("OnlinePlayer", "onBlocked");
			if(null != listener) {
				listener.onBlocked();
			}
		}
	};
	
	private MusicPlayer.ErrorListener errorListener = new MusicPlayer.ErrorListener() {
		@Override
		public boolean onError(int errorCode) {
			Log.e("OnlinePlayer", "onError: " + errorCode);
			// Returns whether the listener handled the error, or false when no listener is set.
			return (null == listener) ? false : listener.onErrorCode(errorCode);
		}
	};
	
	public void setVolume(float left, float right) {
		Log.i("OnlinePlayer", "[setVolume()] <" + "leftVolume="  + left + ", rightVolume=" + right + ">");
		if(null != player) {
			player.setVolume(left, right);
		}
	}
}
