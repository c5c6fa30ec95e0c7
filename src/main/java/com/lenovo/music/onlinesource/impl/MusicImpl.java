package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.Music;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.lenovo.music.onlinesource.callback.MusicCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.MusicModule;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;
import com.lenovo.music.onlinesource.model.Music2;

/**
 * Adapts the online MusicManager. Music results are converted to Music2 for a MusicLoadCallbacks.
 */
public class MusicImpl extends MusicModule implements MusicCallbacks {
	
	/** 单例模式对象 */
	private static volatile MusicImpl instance = null;
	
	/** MusicManager对象，获取网络歌曲信息  */
	private MusicManager musicManager = null;
	
	public MusicImpl(Context context) throws ConfigurationException {
		musicManager = OnlineManagerEngine.getInstance(context).getMusicManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static MusicImpl getInstance(Context ctx) {
		if(instance != null) {
			return instance;
		}
		synchronized (MusicImpl.class) {
			if(instance == null) {
				try {
					// A ConfigurationException is logged, so callers may receive null, and the
					// next call retries.
					instance = new MusicImpl(ctx);
				} catch (ConfigurationException e) {
					Log.e("MusicImpl", "Failed to create MusicImpl", e);
				}
			}
		}
		return instance;
	}
	
	/** 回调函数定义*/
	private class MusicCallback implements MusicManager.MusicListener {
		private MusicLoadCallbacks listener = null;
		public MusicCallback(MusicLoadCallbacks listener) {
			this.listener = listener;
		}
		/**
		 * Full music details go to onGetMusic, and bitrate results go to onGetMusicBitrate. Both use
		 * the same conversion.
		 */
		public void onGetMusic(final Music music) {
			if(listener != null) {
				Music2 item = DataConverter.convertMusic(music);
		    	listener.onGetMusic(item);
			}
		}
		public void onGetMusicBitrate(Music music) {
			if(listener != null) {
		    	Music2 item = DataConverter.convertMusic(music);
		    	listener.onGetMusicBitrate(item);
			}
		}
	}

	public void getMusic(long musicId, int urlType, String bitrate, MusicLoadCallbacks listener) {
		// urlType and bitrate pass through unchecked. With no manager, the listener is never
		// called.
		if(musicManager != null) {
			MusicCallback bListener = new MusicCallback(listener);
			musicManager.getMusicAsync(musicId, urlType, bitrate, bListener);
		}
	}
	
	
	
	
}
