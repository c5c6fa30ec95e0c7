package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.ArtistManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.lenovo.music.onlinesource.callback.SongCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.ArtistModule;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;

/**
 * Adapts the online ArtistManager: each result is converted by DataConverter and then forwarded to
 * the caller's listener.
 */
public class ArtistImpl extends ArtistModule implements SongCallbacks {
	
	/** 单例模式对象 */
	private static volatile ArtistImpl instance = null;
	
	/** ArtistManager对象，获取网络歌曲信息  */
	private ArtistManager artistManager = null;
	
	public ArtistImpl(Context context) throws ConfigurationException {
        artistManager = OnlineManagerEngine.getInstance(context).getArtistManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static ArtistImpl getInstance(Context ctx) {
		if(instance != null) {
			return instance;
		}
		synchronized (ArtistImpl.class) {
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
		 * With a null listener every callback does nothing, and the result is never converted.
		 */
		private SongListCallbacks listener = null;
		public ArtistCallback(SongListCallbacks listerner) {
			listener = listerner;
		}
	    /**
	     * Artist detail goes to onAlbumLoaded, album lists to onSongLoaded, music lists to
	     * onPlaylistLoaded, and hot artist lists to onArtistLoaded. A caller only receives results
	     * on the method that matches the request it made.
	     */
	    public void onGetArtist(Artist artist) {
		    if(listener != null) {
		    	com.lenovo.music.onlinesource.model.Artist2 item = DataConverter.convertArtist(artist);
		    	listener.onAlbumLoaded(item);
			}
	    }
	    public void onGetArtistAlbumList(AlbumList albumList) {
		    if(listener != null) {
		    	com.lenovo.music.onlinesource.model.AlbumList2 item = DataConverter.convertAlbumList(albumList);
		    	listener.onSongLoaded(item);
			}
	    }
	    public void onGetArtistMusicList(MusicList musicList) {
		    if(listener != null) {
		    	com.lenovo.music.onlinesource.model.SongList item = DataConverter.convertMusicList(musicList);
		    	listener.onPlaylistLoaded(item);
			}
	    }
	    public void onGetHotArtistList(ArtistList artistList) {
		    if(listener != null) {
		    	com.lenovo.music.onlinesource.model.ArtistList2 item = DataConverter.convertArtistList(artistList);
		    	listener.onArtistLoaded(item);
			}
	    }

	}
	/**
	 * Area queries use their own listener type. The converted list is delivered to onArtistDetail.
	 */
	private class AreaArtistCallback implements ArtistManager.ArtistListener.AreaArtistListener {
		private SongListCallbacks.ArtistCallbacks listener = null;
		public AreaArtistCallback(SongListCallbacks.ArtistCallbacks listerner) {
			listener = listerner;
		}
		public void onGetArtistInArea(ArtistList artistList) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.ArtistList2 item = DataConverter.convertArtistList(artistList);
		    	listener.onArtistDetail(item);
			}
		}
	}
	
	public void getHotArtistList(Context context, int pageNo, int pageSize,
			SongListCallbacks listener) {
		ArtistCallback bListener = new ArtistCallback(listener);
		// pageNo and pageSize pass to the manager unchanged. No range is checked here.
		artistManager.getHotArtistListAsync(context, pageNo, pageSize, bListener);
	}
	
	public void getArtistListInArea(Context context, int pageNo, int pageSize,
			String sex, String area, String abc, SongListCallbacks.ArtistCallbacks listener) {
		AreaArtistCallback bListener = new AreaArtistCallback(listener);
		// sex, area and abc are forwarded exactly as given, including null.
		artistManager.getArtistListInArea(context, pageNo, pageSize, sex, area, abc, bListener);
	}

	public void getArtistAlbumList(Context context, int artistId, int pageNo,
			int pageSize, SongListCallbacks listener) {
		ArtistCallback bListener = new ArtistCallback(listener);
		artistManager.getArtistAlbumListAsync(context, artistId, pageNo, pageSize, bListener);
	}
	

	public void getArtistMusicList(Context context, int artistId, int pageNo,
			int pageSize, SongListCallbacks listener) {
		ArtistCallback bListener = new ArtistCallback(listener);
		artistManager.getArtistMusicListAsync(context, artistId, pageNo, pageSize, bListener);
	}
	
	/**
	 * 获取艺术家信息
	 */
	public void getArtist(Context context, int artistId, SongListCallbacks listener) {
		ArtistCallback bListener = new ArtistCallback(listener);
		artistManager.getArtistAsync(context, artistId, bListener);
	}
	
	
	
}
