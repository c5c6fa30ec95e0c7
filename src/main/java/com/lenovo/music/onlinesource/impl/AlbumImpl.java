/*
 * Wraps the online album manager behind the album module and hands out one shared instance that is
 * built on first use. Each request wraps the caller's listener in a new AlbumCallback and starts
 * the manager's asynchronous call. When the manager answers, the wrapper converts the online model
 * with DataConverter and passes it to the listener method that matches the reply. The only state
 * an instance holds is the manager fetched from OnlineManagerEngine in the constructor.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.onlinedata.AlbumManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.lenovo.music.onlinesource.callback.AlbumCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.AlbumModule;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;

public class AlbumImpl extends AlbumModule implements AlbumCallbacks {
	
	/** 单例模式对象 */
	private static volatile AlbumImpl instance = null;
	
	/** AlbumManager对象，获取网络歌曲信息  */
	private AlbumManager albumManager = null;
	
	/**
	 * Any ConfigurationException from building the manager leaves the constructor, and getInstance
	 * is the place that catches it.
	 */
	public AlbumImpl(Context context) throws ConfigurationException {
        albumManager = OnlineManagerEngine.getInstance(context).getAlbumManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static AlbumImpl getInstance(Context ctx) {
		// This check takes no lock, and volatile lets other threads see a fully built instance.
		// Once the instance exists, the ctx passed to later calls is ignored.
		if(instance != null) {
			return instance;
		}
		synchronized (AlbumImpl.class) {
			// The second check, made under the lock, stops two threads that both passed the first
			// check from building two instances.
			if(instance == null) {
				// A ConfigurationException is logged, leaving instance null. This call then
				// returns null, and the next call tries to build it again.
				try {
					instance = new AlbumImpl(ctx);
				} catch (ConfigurationException e) {
					Log.e("AlbumImpl", "Failed to create AlbumImpl", e);
				}
			}
		}
		return instance;
	}
	
	/** 回调函数定义*/
	private class AlbumCallback implements AlbumManager.AlbumListener {
		/**
		 * If this is null, every callback drops the reply without converting it.
		 */
		private AlbumLoadCallbacks listener = null;
		public AlbumCallback(AlbumLoadCallbacks listerner) {
			listener = listerner;
		}
	    public void onGetAlbum(Album album) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.Album2 item = DataConverter.convertAlbum(album);
				listener.onGetAlbum(item);
			}
	    }
	    /**
	     * Album lists arrive through onGetAlbumList, and new-album lists through onGetNewAlbumList. Callers
	     * must listen on those methods.
	     */
	    public void onGetAlbumList(AlbumList albumList) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.AlbumList2 albumList2 = DataConverter.convertAlbumList(albumList);
				listener.onGetAlbumList(albumList2);
			}
	    }
	    public void onGetNewAlbumList(AlbumList albumList) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.AlbumList2 albumList2 = DataConverter.convertAlbumList(albumList);
				listener.onGetNewAlbumList(albumList2);
			}
	    }
	}
	
	public void getNewAlbumList(Context context, int limit, AlbumLoadCallbacks listener) {
		// A new wrapper for each request keeps each caller's listener separate when requests
		// overlap.
		AlbumCallback bListener = new AlbumCallback(listener);
		// The call returns at once, and the converted list arrives later through
		// onGetNewAlbumList.
		albumManager.getNewAlbumListAsync(context, limit, bListener);
	}
	
	public void getAlbum(Context context, long albumId, AlbumLoadCallbacks listener) {
		AlbumCallback bListener = new AlbumCallback(listener);
		// The converted album arrives later through onGetAlbum.
		albumManager.getAlbumAsync(context, albumId, bListener);
	}


}
