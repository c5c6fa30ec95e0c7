/*
 * Fetches ranked song lists from the online music engine and hands the results, converted by
 * DataConverter, to the caller's TopListLoadCallbacks. getInstance lazily builds one shared
 * provider, whose constructor asks OnlineManagerEngine for its TopListManager. Each getTopList
 * call wraps the caller's listener in a new TopListAdapter and starts an asynchronous request. The
 * manager later calls the adapter with either a MusicList or a TopListDescriptionList, and the
 * adapter converts whichever arrives and passes it on.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.MusicList;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.TopListManager;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.TopListModule;
import com.lenovo.music.onlinesource.callback.TopListCallbacks;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.model.TopListDescriptionList2;

/**
 * Wraps the online top-list manager and hands its results to a TopListLoadCallbacks after
 * converting them to this app's model types.
 */
public class TopListProvider extends TopListModule implements TopListCallbacks {
	/**
	 * Marked volatile so that a thread reading it outside the lock in getInstance sees a fully
	 * built provider.
	 */
	private static volatile TopListProvider instance;
	private TopListManager topListManager = null;
	
	public TopListProvider(Context context) throws ConfigurationException {
		topListManager = OnlineManagerEngine.getInstance(context).getTopListManager(context);
	}
	
	public static TopListProvider getInstance(Context context) {
		if (instance != null)
			return instance;
		
		// The second null check inside the lock stops two threads that both passed the first check
		// from each building a provider. A failed construction leaves the field null, so a later
		// call tries again.
		synchronized (TopListProvider.class) {
			if (instance == null)
				try {
					instance = new TopListProvider(context);
				} catch (ConfigurationException exception) {
					// instance stays null when the engine cannot be created
					Log.w("TopListProvider", "Cannot create top list provider", exception);
				}
		}
		// The context matters only on the first successful call; later calls return the same
		// provider whatever context they pass.
		return instance;
	}
	
	public void getTopList(Context context, String topListType, int pageNo, int pageSize, TopListLoadCallbacks listener) {
		// If the manager is null, nothing is requested and the listener is never called.
		if (topListManager != null) {
			// A fresh adapter per request keeps each caller's listener tied to its own response.
			TopListAdapter bListener = new TopListAdapter(listener);
			topListManager.getTopListAsync(context, topListType, pageNo, pageSize, bListener);
		}
	}
	
	private class TopListAdapter implements TopListManager.TopListListener {
		private TopListLoadCallbacks listener = null;
		
		public TopListAdapter(TopListLoadCallbacks listener) {
			this.listener = listener;
		}

		@Override
		public void onGetTopList(MusicList paramMusicList) {
			// A null listener discards the result. A null MusicList reaches the listener as null,
			// because the converter returns null for null input.
			if (this.listener != null) {
				SongList list = DataConverter.convertMusicList(paramMusicList);
				this.listener.onGetTopList(list);
			}
		}

		@Override
		public void onGetDescriptionList(TopListDescriptionList paramTopListDescriptionList) {
			if (this.listener != null) {
				TopListDescriptionList2 list = DataConverter.convertTopListDescriptionList(paramTopListDescriptionList);
				this.listener.onGetDescriptionList(list);
			}
		}
	}
}
