/*
 * Fetches the newest-songs list from the online service through one shared instance that is built
 * on first use. Each request wraps the caller's listener in a new FreshMusicCallback and starts
 * the manager's asynchronous call. The reply is converted to SongList before it is passed on.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.FreshMusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.lenovo.music.onlinesource.callback.FreshMusicCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.FreshMusicModule;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;

/**
 * Adapts the online FreshMusicManager. Results are converted to SongList and delivered to a
 * FreshMusicLoadCallback.
 */
public class FreshMusicImpl extends FreshMusicModule implements FreshMusicCallbacks {
	
	/** 单例模式对象 */
	private static volatile FreshMusicImpl instance = null;
	
	/** FreshMusicManager对象，获取网络歌曲信息  */
	private FreshMusicManager freshMusicManager = null;
	
	public FreshMusicImpl(Context context) throws ConfigurationException {
		// Any ConfigurationException from the engine is passed on, and getInstance is where it is
		// caught and logged.
		freshMusicManager = OnlineManagerEngine.getInstance(context).getFreshMusicManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static FreshMusicImpl getInstance(Context ctx) {
		// This check takes no lock, and the field is volatile so other threads see a fully built
		// instance. The ctx argument of later calls is then ignored.
		if(instance != null) {
			return instance;
		}
		synchronized (FreshMusicImpl.class) {
			// The second check, made under the lock, prevents a second instance when threads race
			// on the first call.
			if(instance == null) {
				try {
					// A ConfigurationException is logged, leaving instance null. Callers must
					// handle a null return.
					instance = new FreshMusicImpl(ctx);
				} catch (ConfigurationException e) {
					Log.e("FreshMusicImpl", "Failed to create FreshMusicImpl", e);
				}
			}
		}
		return instance;
	}
	
	/** 回调函数定义*/
	private class FreshMusicCallback implements FreshMusicManager.FreshMusicListener {
		/**
		 * If this is null, replies are dropped without conversion.
		 */
		private FreshMusicLoadCallback listener = null;
		public FreshMusicCallback(FreshMusicLoadCallback listener) {
			this.listener = listener;
		}
		/**
		 * The fresh-music list is handed over through onGetFreshMusic, after conversion to
		 * SongList.
		 */
		public void onGetFreshMusic(MusicList musicList) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.SongList item = DataConverter.convertMusicList(musicList);
				listener.onGetFreshMusic(item);
			}
		}
	}
	
	
	/**
	 * 获取新歌速递列表
	 */
	public void getFreshMusicList(Context context, int limit,
			FreshMusicLoadCallback listener) {
		// When the manager is null, nothing is requested and the listener never hears back.
		if(freshMusicManager != null) {
			FreshMusicCallback bListener = new FreshMusicCallback(listener);
			// limit goes to the manager unchanged, with no range check here.
			freshMusicManager.getFreshMusicListAsync(context, limit, bListener);
		}
	}
	
	
	
	
	
	
}
