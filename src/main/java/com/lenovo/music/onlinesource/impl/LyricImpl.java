package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.onlinedata.LyricManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.lenovo.music.onlinesource.callback.ProgressCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.ChartModule;

public class LyricImpl extends ChartModule implements ProgressCallbacks {
	
	/** 单例模式对象 */
	private static volatile LyricImpl instance = null;
	
	/** LyricManager对象，获取网络歌曲信息  */
	private LyricManager lyricManager = null;
	
	/**
	 * Adapts the online LyricManager. Download results reach a ProgressCallback unconverted.
	 */
	public LyricImpl(Context context) throws ConfigurationException {
		lyricManager = OnlineManagerEngine.getInstance(context).getLyricManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static LyricImpl getInstance(Context ctx) {
		if(instance != null) {
			return instance;
		}
		synchronized (LyricImpl.class) {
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
		private ProgressCallback listener = null;
		public LyricCallback(ProgressCallback listener) {
			this.listener = listener;
		}
		/**
		 * The values are forwarded to onProgress unchanged. Note the order: artist comes before
		 * title here, while getLyricFile takes the title first.
		 */
		@Override
	    public void onDownloaded(int code, String artist, String title, String localPath) {
	    	if(listener != null) {
	    		listener.onProgress(code, artist, title, localPath);
	    	}
	    }
	}
	
	
	/**
	 * 获取歌词
	 */
	public void getLyricFile(String musicTitle, String artist, String dirPath,
			ProgressCallback listener) {
		// If no manager was obtained, the request is dropped silently.
		if (lyricManager != null) {
			LyricCallback bListener = new LyricCallback(listener);
			lyricManager.getLyricFileAsync(musicTitle, artist, dirPath, bListener);
		}
	}
	
	
	
}
