/*
 * Reloads the playlist list whenever a watched URI changes. When the fresh list differs from the
 * store's current one, it saves a copy into the playlist cache and then passes the fresh list to
 * every playlist listener of the store. MediaObserverManager obtains the single instance and
 * registers it on the playlists and media URIs.
 */
package com.lenovo.music.localsource.localdata.cache.observers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.music.localsource.localdata.LocalStoreProvider;
import com.lenovo.music.localsource.localdata.PlaylistLocalStore;
import com.lenovo.music.localsource.localdata.entity.PlaylistList;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.listener.DataSource;
import com.lenovo.music.localsource.localdata.listener.PlaylistSource;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

public class PlaylistObserver extends BaseObserver {

	private static volatile PlaylistObserver instance;

	/**
	 * Double-checked lazy singleton built with a main-looper handler. The context from the first
	 * caller is kept and later ones are ignored.
	 */
	protected static PlaylistObserver getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (PlaylistObserver.class) {
				if (instance == null) {
					instance = new PlaylistObserver(context, new Handler(
							Looper.getMainLooper()));
				}
			}
			return instance;
		}
	}

	private PlaylistObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		LogHelper.info(MediaObserverManager.TAG,
				"[LPlaylistObserver.onChange()] <selfChange=" + selfChange
						+ ">");
		// The job's fields carry the loaded list and the changed flag from execute to onFinished.
		// An unchanged reload writes nothing and notifies nobody.
		Job2 job = new Job2() {
			PlaylistList playlist = null;
			boolean dataChanged = false;
			@Override
			protected void execute() {
				PlaylistLocalStore manager = LocalStoreProvider.getInstance(context)
						.getPlaylistStore();
				playlist = manager.loadPlaylistList();
				PlaylistList oldPlaylistList = manager.getPlaylists();
				// The comparison is made against the store's current list before the cache write
				// below.
				dataChanged = !MusicUtils.isEqual(playlist, oldPlaylistList);
				if(dataChanged){
					// The cache gets a copy, while listeners later receive the loaded object
					// itself.
					MediaCacheRegistry.getInstance(context).getPlaylistCache().savePlaylist(context, playlist.copy());
				}
			}
			@Override
			protected void onFinished() {
				super.onFinished();
				LogHelper.info(MediaObserverManager.TAG,
						"[LPlaylistObserver.onChange()] <dataChanged=" + dataChanged
								+ ">");
				if(dataChanged){
					notifyListeners(playlist);
				}
			}
		};
		JobRunner.submit(job);
	}

	/**
	 * Every listener on the playlist store must implement PlaylistListener, or the cast throws
	 * ClassCastException. With no listeners, only the log line runs.
	 */
	private void notifyListeners(PlaylistList playlist) {
		// 检测监听器
		List<DataSource.Listener> allListeners = LocalStoreProvider.getInstance(context)
				.getPlaylistStore().getListeners();
		LogHelper.info(MediaObserverManager.TAG,
				"[LPlaylistObserver.onChange()] <allListeners.size()="
						+ allListeners.size() + ">");
		if (allListeners.size() > 0) {
			for (DataSource.Listener listener : allListeners) {
				((PlaylistSource.PlaylistListener) listener)
						.onPlaylistsChanged(playlist);
			}
		}
	}
}
