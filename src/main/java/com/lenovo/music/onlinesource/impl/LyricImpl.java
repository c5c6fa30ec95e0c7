/*
 * Downloads lyric files through the online lyric manager, using one shared instance that is built
 * on first use. Each request wraps the caller's listener in a new LyricCallback and starts the
 * manager's asynchronous download. The outcome is passed to the caller unchanged.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.onlinedata.LyricManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.lenovo.music.onlinesource.callback.LyricCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.LyricModule;

public class LyricImpl extends LyricModule implements LyricCallbacks {
	
	/** 单例模式对象 */
	private static volatile LyricImpl instance = null;
	
	/** LyricManager对象，获取网络歌曲信息  */
	private LyricManager lyricManager = null;
	
	/**
	 * Adapts the online LyricManager. Download results reach a LyricDownloadCallback unconverted.
	 */
	public LyricImpl(Context context) throws ConfigurationException {
		// Any ConfigurationException from the engine leaves the constructor, and getInstance
		// catches and logs it.
		lyricManager = OnlineManagerEngine.getInstance(context).getLyricManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static LyricImpl getInstance(Context ctx) {
		// This check takes no lock, and volatile makes a completed instance visible to other
		// threads. After the first build, the ctx argument of later calls is ignored.
		if(instance != null) {
			return instance;
		}
		synchronized (LyricImpl.class) {
			// The second check under the lock ensures that racing first calls create only one
			// instance.
			if(instance == null) {
				try {
					// A ConfigurationException is logged, and getInstance can return null.
					instance = new LyricImpl(ctx);
				} catch (ConfigurationException e) {
					Log.e("LyricImpl", "Failed to create LyricManager", e);
				}
			}
		}
		return instance;
	}
	
	/** 回调函数定义*/
	private class LyricCallback implements LyricManager.LyricDownloadListener {
		/**
		 * If this is null, download outcomes are discarded.
		 */
		private LyricDownloadCallback listener = null;
		public LyricCallback(LyricDownloadCallback listener) {
			this.listener = listener;
		}
		/**
		 * The values are forwarded to onDownloaded unchanged: status, lyric file path, title, then
		 * artist.
		 */
		@Override
	    public void onDownloaded(int status, String lyricPath, String musicTitle, String artist) {
	    	if(listener != null) {
	    		listener.onDownloaded(status, lyricPath, musicTitle, artist);
	    	}
	    }
	}
	
	
	/**
	 * 获取歌词
	 */
	public void getLyricFile(String musicTitle, String artist, String dirPath,
			LyricDownloadCallback listener) {
		// When the manager is null, no download starts and onDownloaded is never called.
		if (lyricManager != null) {
			LyricCallback bListener = new LyricCallback(listener);
			// musicTitle, artist and dirPath go to the manager unchanged. The status code that
			// comes back is not interpreted by this class.
			lyricManager.getLyricFileAsync(musicTitle, artist, dirPath, bListener);
		}
	}
	
	
	
}
