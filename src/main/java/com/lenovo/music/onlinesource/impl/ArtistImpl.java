/*
 * Wraps the online artist manager behind the artist module through one shared instance that is
 * built on first use. Requests for hot artists, an artist's albums, an artist's songs or an
 * artist's details each wrap the caller's listener in a new ArtistCallback. Area queries use
 * AreaArtistCallback instead, because their listener is a separate type. When the manager answers
 * asynchronously, the wrapper converts the online model through DataConverter and passes it to the
 * caller's matching method. The manager read from OnlineManagerEngine in the constructor is the
 * only state that requests share.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.ArtistManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.ArtistModule;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;

public class ArtistImpl extends ArtistModule implements ArtistCallbacks {
	
	/** 单例模式对象 */
	private static volatile ArtistImpl instance = null;
	
	/** ArtistManager对象，获取网络歌曲信息  */
	private ArtistManager artistManager = null;
	
	/**
	 * Any ConfigurationException from building the manager is passed on to the caller. getInstance
	 * is the method that catches it.
	 */
	public ArtistImpl(Context context) throws ConfigurationException {
        artistManager = OnlineManagerEngine.getInstance(context).getArtistManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static ArtistImpl getInstance(Context ctx) {
		// This check takes no lock, and volatile makes a fully built instance visible to other
		// threads. After the first successful build, the ctx argument of later calls has no
		// effect.
		if(instance != null) {
			return instance;
		}
		synchronized (ArtistImpl.class) {
			// The second check, made under the class lock, ensures that threads racing past the
			// first check build only one instance.
			if(instance == null) {
				try {
					// A ConfigurationException is logged, so getInstance returns null until a
					// later call builds the instance.
					instance = new ArtistImpl(ctx);
				} catch (ConfigurationException e) {
					Log.e("ArtistImpl", "Failed to create ArtistImpl", e);
				}
			}
		}
		return instance;
	}
	
	/** 回调函数定义*/
	private class ArtistCallback implements ArtistManager.ArtistListener {
		/**
		 * If this is null, every callback method skips both conversion and delivery.
		 */
		private ArtistLoadCallbacks listener = null;
		public ArtistCallback(ArtistLoadCallbacks listerner) {
			listener = listerner;
		}
	    /**
	     * Artist detail goes to onGetArtist, album lists to onGetArtistAlbumList, music lists to
	     * onGetArtistMusicList, and hot artist lists to onGetHotArtistList. A caller only receives results
	     * on the method that matches the request it made.
	     */
	    public void onGetArtist(Artist artist) {
		    if(listener != null) {
		    	com.lenovo.music.onlinesource.model.Artist2 item = DataConverter.convertArtist(artist);
		    	listener.onGetArtist(item);
			}
	    }
	    public void onGetArtistAlbumList(AlbumList albumList) {
		    if(listener != null) {
		    	com.lenovo.music.onlinesource.model.AlbumList2 item = DataConverter.convertAlbumList(albumList);
		    	listener.onGetArtistAlbumList(item);
			}
	    }
	    public void onGetArtistMusicList(MusicList musicList) {
		    if(listener != null) {
		    	com.lenovo.music.onlinesource.model.SongList item = DataConverter.convertMusicList(musicList);
		    	listener.onGetArtistMusicList(item);
			}
	    }
	    public void onGetHotArtistList(ArtistList artistList) {
		    if(listener != null) {
		    	com.lenovo.music.onlinesource.model.ArtistList2 item = DataConverter.convertArtistList(artistList);
		    	listener.onGetHotArtistList(item);
			}
	    }

	}
	/**
	 * Area queries use their own listener type. The converted list is delivered to onGetArtistInArea.
	 */
	private class AreaArtistCallback implements ArtistManager.ArtistListener.AreaArtistListener {
		/**
		 * If this is null, the area reply is dropped unconverted.
		 */
		private ArtistLoadCallbacks.AreaArtistLoadCallback listener = null;
		public AreaArtistCallback(ArtistLoadCallbacks.AreaArtistLoadCallback listerner) {
			listener = listerner;
		}
		public void onGetArtistInArea(ArtistList artistList) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.ArtistList2 item = DataConverter.convertArtistList(artistList);
		    	listener.onGetArtistInArea(item);
			}
		}
	}
	
	public void getHotArtistList(Context context, int pageNo, int pageSize,
			ArtistLoadCallbacks listener) {
		// Each request gets its own wrapper, so overlapping requests never share a listener.
		ArtistCallback bListener = new ArtistCallback(listener);
		// pageNo and pageSize go to the manager unchanged, with no range check here. The converted
		// ArtistList2 later reaches onGetHotArtistList.
		artistManager.getHotArtistListAsync(context, pageNo, pageSize, bListener);
	}
	
	public void getArtistListInArea(Context context, int pageNo, int pageSize,
			String sex, String area, String abc, ArtistLoadCallbacks.AreaArtistLoadCallback listener) {
		AreaArtistCallback bListener = new AreaArtistCallback(listener);
		// The sex, area and abc filters go to the manager exactly as given, and this class does
		// not validate them. The converted list comes back through onGetArtistInArea.
		artistManager.getArtistListInArea(context, pageNo, pageSize, sex, area, abc, bListener);
	}

	public void getArtistAlbumList(Context context, int artistId, int pageNo,
			int pageSize, ArtistLoadCallbacks listener) {
		ArtistCallback bListener = new ArtistCallback(listener);
		// The reply arrives through onGetArtistAlbumList as an AlbumList2.
		artistManager.getArtistAlbumListAsync(context, artistId, pageNo, pageSize, bListener);
	}
	

	public void getArtistMusicList(Context context, int artistId, int pageNo,
			int pageSize, ArtistLoadCallbacks listener) {
		ArtistCallback bListener = new ArtistCallback(listener);
		// The reply arrives through onGetArtistMusicList after conversion to SongList.
		artistManager.getArtistMusicListAsync(context, artistId, pageNo, pageSize, bListener);
	}
	
	/**
	 * 获取艺术家信息
	 */
	public void getArtist(Context context, int artistId, ArtistLoadCallbacks listener) {
		ArtistCallback bListener = new ArtistCallback(listener);
		// The artist detail arrives through onGetArtist, converted to Artist2.
		artistManager.getArtistAsync(context, artistId, bListener);
	}
	
	
	
}
