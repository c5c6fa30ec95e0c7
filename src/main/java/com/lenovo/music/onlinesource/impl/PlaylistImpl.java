/*
 * Fetches playlists from the online service through one shared instance that is built on first
 * use. It offers two requests: a page of playlists filtered by tag, and the contents of one
 * playlist. The manager reports these through different listener interfaces, so each request has
 * its own wrapper class. Each wrapper converts its reply with DataConverter and passes it to the
 * matching caller callback. Both requests are skipped silently when the manager is null.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.Playlist;
import com.baidu.music.model.PlaylistMusicList;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.PlaylistManager;
import com.lenovo.music.onlinesource.callback.PlaylistCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.PlaylistModule;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;
import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.onlinesource.model.PlaylistPage;

public class PlaylistImpl extends PlaylistModule implements PlaylistCallbacks {
	
	/** 单例模式对象 */
	private static volatile PlaylistImpl instance = null;
	
	/** PlaylistManager对象，获取网络歌曲信息  */
	private PlaylistManager playListManager = null;;
	
	public PlaylistImpl(Context context) throws ConfigurationException {
		// Any ConfigurationException from the engine is passed on to getInstance, which catches
		// it.
		playListManager  = OnlineManagerEngine.getInstance(context).getPlayListManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static PlaylistImpl getInstance(Context ctx) {
		// This check takes no lock, and it relies on the volatile field. Once the instance is
		// built, the ctx argument of later calls is ignored.
		if(instance != null) {
			return instance;
		}
		synchronized (PlaylistImpl.class) {
			// The second check, made under the class lock, prevents two instances when threads
			// race on the first call.
			if(instance == null) {
				try {
					// A ConfigurationException is logged, leaving instance null for this call.
					instance = new PlaylistImpl(ctx);
				} catch (ConfigurationException e) {
					Log.e("PlaylistImpl", "Failed to create PlaylistImpl", e);
				}
			}
		}
		return instance;
	}
	
	/** 回调函数定义*/
	private class PlayListCallback implements PlaylistManager.PlayListInterface.onGetPlayListListener {
		/**
		 * This handles a page of playlists, converted to PlaylistPage and delivered through
		 * onGetPlayList.
		 */
		private PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistPageCallback listener = null;
		/**
		 * A null listener makes onGetPlayList drop the page unconverted.
		 */
		public PlayListCallback(PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistPageCallback listener) {
			this.listener = listener;
		}
		public void onGetPlayList(Playlist playlist) {
			if(listener != null) {
				PlaylistPage item = DataConverter.convertPlaylist(playlist);
				listener.onGetPlayList(item);
			}
		}
	}
	/**
	 * This handles one playlist's contents, converted to PlaylistDetail and delivered through
	 * onGetPlayListInfo.
	 */
	private class PlayListInfoCallback implements PlaylistManager.PlayListInterface.onGetPlayListInfoListener {
		private PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistInfoCallback listener = null;
		/**
		 * A null listener makes onGetPlayListInfo drop the detail unconverted.
		 */
		public PlayListInfoCallback(PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistInfoCallback listener) {
			this.listener = listener;
		}
		public void onGetPlayListInfo(PlaylistMusicList playlist) {
			if(listener != null) {
				PlaylistDetail item = DataConverter.convertPlaylistMusicList(playlist);	
		    	listener.onGetPlayListInfo(item);
			}
		}
	}
	
	public void getPlayList(Context context, int pageNo, int pageSize, String tag,
			PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistPageCallback listener) {
		// When the manager is null, nothing is requested and the page callback is never invoked.
		if(playListManager != null) {
			PlayListCallback bListener = new PlayListCallback(listener);
			// pageNo, pageSize and tag go to the manager unchanged. A fresh wrapper per call keeps
			// overlapping requests apart.
			playListManager.getPlayList(context, pageNo, pageSize, tag, bListener);
		}
	}
	
	
	public void getPlayListInfo(Context context, String listid,
			PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistInfoCallback listener) {
		// When the manager is null, the request is skipped and the info callback never fires.
		if(playListManager != null) {
			PlayListInfoCallback bListener = new PlayListInfoCallback(listener);
			// listid is passed as given, and this class does no checking of its form.
			playListManager.getPlayListInfo(context, listid, bListener);
		}
	}

	
	
}
