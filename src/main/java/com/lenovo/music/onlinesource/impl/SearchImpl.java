/*
 * Gives the search module access to the online search service through one shared instance that is
 * built on first use. Music search and the lyric-picture lookup run asynchronously. Each wraps the
 * caller's listener in a new wrapper that converts replies with DataConverter, while URL and lyric
 * strings are passed through unconverted. The artist-avatar lookup is the only call here that
 * returns its answer directly instead of through a listener. Every request first checks that the
 * manager exists. If it does not, the asynchronous requests do nothing, and the direct lookup
 * returns null.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.LrcPicList;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.SearchManager;
import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.SearchModule;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;

public class SearchImpl extends SearchModule implements SearchCallbacks {
	
	/** 单例模式对象 */
	private static volatile SearchImpl instance = null;
	
	/** SearchManager对象，获取网络歌曲信息  */
	private SearchManager searchManager = null;
	
	public SearchImpl(Context context) throws ConfigurationException {
        // Any ConfigurationException from the engine is passed on to getInstance, which catches
        // it.
        searchManager = OnlineManagerEngine.getInstance(context).getSearchManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static SearchImpl getInstance(Context ctx) {
		// This check takes no lock, and it relies on the volatile field. Once the instance is
		// built, the ctx of later calls is ignored.
		if(instance != null) {
			return instance;
		}
		synchronized (SearchImpl.class) {
			// The second check, made under the class lock, ensures that concurrent first calls
			// build only one instance.
			if(instance == null) {
				try {
					// A ConfigurationException is logged, and getInstance can return null.
					instance = new SearchImpl(ctx);
				} catch (ConfigurationException e) {
					Log.e("SearchImpl", "Failed to create SearchImpl", e);
				}
			}
		}
		return instance;
	}
	
	/** 回调函数定义*/
	private class SearchCallback implements SearchManager.SearchListener {
		/**
		 * Suggestions go to onGetSearchSuggestion and album picture URLs to onSearchAlbumPicture. Artist avatar
		 * URLs go to onSearchArtistAvatar, lyric text to onSearchLyric, and search results to onSearchMusic.
		 */
		private MusicSearchCallbacks listener = null;
		/**
		 * A null listener makes every callback below drop its reply.
		 */
		public SearchCallback(MusicSearchCallbacks listener) {
			this.listener = listener;
		}
	    public void onGetSearchSuggestion(SearchSuggestion searchSuggestion) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.SearchSuggestions suggestion = DataConverter.convertSearchSuggestion(searchSuggestion);
		    	listener.onGetSearchSuggestion(suggestion);		
			}
	    }
	    /**
	     * The URL string is passed on exactly as received, with no conversion.
	     */
	    public void onSearchAlbumPicture(String url) {
			if(listener != null) {
				listener.onSearchAlbumPicture(url);
			}
	    }
	    public void onSearchArtistAvatar(String url) {
			if(listener != null) {
				listener.onSearchArtistAvatar(url);
			}
	    }
	    public void onSearchLyric(String lyric) {
			if(listener != null) {
				listener.onSearchLyric(lyric);
			}
	    }
	    public void onSearchMusic(SearchResult result) {
			if(listener != null) {
				// Only suggestions and search results go through DataConverter. The three string
				// callbacks do not.
				com.lenovo.music.onlinesource.model.SearchResult2 searchResult = DataConverter.convertSearchResult(result);
				listener.onSearchMusic(searchResult);
			}
	    }
	}
	/**
	 * Lyric-picture lists are converted to ChannelList and delivered through onGetLrcPicList.
	 */
	private class LrcPicCallback implements SearchManager.LrcPicSearchListener {
		/**
		 * If this is null, the lyric-picture list is dropped before conversion.
		 */
		private LrcPicListCallback listener = null;
		public LrcPicCallback(LrcPicListCallback listener) {
			this.listener = listener;
		}
		public void onGetLrcPicList(LrcPicList lrcPicList) {
			if(listener != null) {
				// The reply is converted into a ChannelList, not a list type named after lyric
				// pictures.
				com.lenovo.music.onlinesource.model.ChannelList lrcPicList2 = DataConverter.convertLrcPicList(lrcPicList);
				listener.onGetLrcPicList(lrcPicList2);
			}
		}
	}
	
	/**
	 * 搜索音乐
	 */
	public void searchMusic(String keyword, int pageNo, int pageSize,
			MusicSearchCallbacks listener) {
		// When the manager is null, no search starts and the listener never hears back.
		if (searchManager != null) {
			// keyword, pageNo and pageSize go to the manager unchanged, with no range check here.
			SearchCallback bListener = new SearchCallback(listener);
			searchManager.searchMusicAsync(keyword, pageNo, pageSize, bListener);
		}
	}
	
	/**
	 * 查询歌手头像
	 * @return 返回一个歌手头像下载URL
	 */
	public String searchArtistAvatar(String artistName) {
		if (searchManager != null) {
			// The value comes straight from the manager and is returned as received, so the
			// calling thread receives it without any listener.
			return searchManager.searchArtistAvatar(artistName);
		}
		// This is reached only when the manager is null, so callers must handle a null URL.
		return null;
	}
	
	/**
	 * 搜索LRC
	 */
	public void getLyricPic(Context context, String title, String artist, LrcPicListCallback listener) {
		// When the manager is null, the lookup is skipped and the listener is never invoked.
		if (searchManager != null) {
			LrcPicCallback bListener = new LrcPicCallback(listener);
			// title and artist go to the manager unchanged, and the converted list arrives through
			// onGetLrcPicList.
			searchManager.getLyricPicAsync(context, title, artist, bListener);
		}
	}
	
}
