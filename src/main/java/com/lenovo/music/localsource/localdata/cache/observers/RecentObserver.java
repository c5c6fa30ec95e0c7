/*
 * Reloads the recently played list whenever a watched URI changes. When the fresh list differs
 * from the store's current one, it saves a copy into the recent cache and then passes the fresh
 * list to every recent listener of the store. MediaObserverManager registers the single instance
 * on the record contract URI and the media URI.
 */
package com.lenovo.music.localsource.localdata.cache.observers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.music.localsource.localdata.LocalStoreProvider;
import com.lenovo.music.localsource.localdata.RecentMusicLocalStore;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.listener.DataSource;
import com.lenovo.music.localsource.localdata.listener.RecentSource;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

public class RecentObserver extends BaseObserver {

	private static volatile RecentObserver instance;

	/**
	 * Double-checked lazy singleton built with a main-looper handler. Only the first caller's
	 * context is kept.
	 */
	protected static RecentObserver getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (RecentObserver.class) {
				if (instance == null) {
					instance = new RecentObserver(context, new Handler(
							Looper.getMainLooper()));
				}
			}
			return instance;
		}
	}

	private RecentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		LogHelper.info(MediaObserverManager.TAG,
				"[LRecentlyObserver.onChange()] <selfChange=" + selfChange
						+ ">");
		// The job's fields carry the loaded list and the changed flag from execute to onFinished,
		// so listeners run only after the compare found a difference.
		Job2 job = new Job2() {
			boolean dataChanged = false;
			MusicList2 recents = null;
			@Override
			protected void execute() {
				RecentMusicLocalStore manager = LocalStoreProvider.getInstance(context)
						.getRecentMusicStore();
				recents = manager.loadRecentMusicList();
				MusicList2 oldRecentlyList = manager.getRecents();
				dataChanged = !MusicUtils.isEqual(recents, oldRecentlyList);
				if(dataChanged){
					// The cache receives a copy, while listeners receive the loaded recents object
					// itself.
					MediaCacheRegistry.getInstance(context).getRecentlyCache().saveRecentlyList(context, recents.copy());
				}
			}
			@Override
			protected void onFinished() {
				super.onFinished();
				LogHelper.info(MediaObserverManager.TAG,
						"[LRecentlyObserver.onChange()] <dataChanged=" + dataChanged
								+ ">");
				if(dataChanged){
					notifyListeners(recents);
				}
			}
		};
		JobRunner.submit(job);
	}

	/**
	 * Every listener on the recent store must implement RecentListener, or the cast throws
	 * ClassCastException. An empty list only logs.
	 */
	private void notifyListeners(MusicList2 recents) {
		// 检测监听器
		List<DataSource.Listener> allListeners = LocalStoreProvider.getInstance(context)
				.getRecentMusicStore().getListeners();
		LogHelper.info(MediaObserverManager.TAG,
				"[LRecentlyObserver.onChange()] <allListeners.size()="
						+ allListeners.size() + ">");
		if (allListeners.size() > 0) {
			for (DataSource.Listener listener : allListeners) {
				((RecentSource.RecentListener) listener)
						.onRecentsChanged(recents);
			}
		}
	}

}
