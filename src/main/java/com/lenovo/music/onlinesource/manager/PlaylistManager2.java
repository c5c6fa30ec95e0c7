/*
 * Routes playlist-page and playlist-detail requests to per-SDK modules, with only the "BAIDU" name
 * mapped to a module, and adds an optional PlaylistCache layer. The constructor builds the module
 * map from SdkRegistry, and getInstance keeps one instance through double-checked locking. With
 * the inherited cacheEnabled flag on, each get method first reads the cache in a JobRunner job and
 * falls back to a fetch that wraps the caller's callback to store effective results. With the flag
 * off, the fetch passes the callback straight through. Each fetch goes through a DataLoader that
 * either calls the module or answers at once with an empty result carrying the network error code.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.cache.PlaylistCache;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.callback.PlaylistCallbacks;
import com.lenovo.music.onlinesource.callback.PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistPageCallback;
import com.lenovo.music.onlinesource.callback.PlaylistCallbacks.PlaylistLoadCallbacks.PlaylistInfoCallback;
import com.lenovo.music.onlinesource.impl.PlaylistImpl;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.onlinesource.model.PlaylistPage;
import com.lenovo.music.onlinesource.util.DataLoader;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 不同音乐网站需要管理播放列表的实现提供统一接口 外部调用入口
 */
public class PlaylistManager2 extends ManagerBase implements PlaylistCallbacks {

	/**
	 * volatile, so a thread that reads a non-null value outside the lock also sees a fully
	 * constructed manager.
	 */
	private static volatile PlaylistManager2 instance;

	/**
	 * Maps SDK names to modules; initModules adds only "BAIDU", and the fetch methods look up only
	 * that key.
	 */
	private Map<String, PlaylistModule> modules = null;

	private PlaylistCache localCache;

	protected PlaylistManager2(Context appContext) throws ConfigurationException {
		context = appContext;
		localCache = new PlaylistCache(context);
		initModules(context);
	}

	// 单例模式，双重检查加锁
	protected static PlaylistManager2 getInstance(Context appContext) {
		// If the constructor throws ConfigurationException, instance stays null, this call returns
		// null, and the next call tries again; the Context of the first successful call is the one
		// kept.
		if (instance != null) {
			return instance;
		} else {
			synchronized (PlaylistManager2.class) {
				if (instance == null) {
					try {
						instance = new PlaylistManager2(appContext);
					} catch (ConfigurationException ex) {
					}
				}
			}
			return instance;
		}
	}

	// 配置管理器
	private boolean initModules(Context appContext) throws ConfigurationException {
		// 根据配置的SDK，注册相应的播放列表模块
		modules = new HashMap<String, PlaylistModule>();
		// A null set aborts construction; an empty set is accepted and leaves the map empty, after
		// which the fetch methods send no request and call no listener.
		Set<String> sdks = SdkRegistry.getInstance(context).getSupportedSdks();
		if (sdks == null) {
			// 没有可用的SDK
			throw new ConfigurationException("Not configured currectly! ");
		}
		for (String sdkName : sdks) {
			// Names are compared case-sensitively; "ATMD" and "LESERVER" are recognised but add no
			// module, and any other name is ignored.
			if (sdkName.equals("BAIDU")) {
				PlaylistImpl baiduModule = PlaylistImpl.getInstance(context);
				this.modules.put("BAIDU", baiduModule);
			} else if (sdkName.equals("ATMD")) {
				// 暂不处理
			} else if (sdkName.equals("LESERVER")) {
				// 暂不处理
			}
		}
		return true;
	}

	/**
	 * Cache-first read of one page keyed by pageNo, pageSize and tag. The refresh job refetches
	 * with a null listener, so it only updates the cache. The cached path calls listener2 without
	 * a null check.
	 */
	public void getPlayList(Context appContext, int pageNo, int pageSize, String tag, PlaylistPageCallback listener) {
		LogHelper.info("PlaylistManager", "getPlayList is in.");
		if (cacheEnabled) {
			final int pageNo2 = pageNo;
			final int pageSize2 = pageSize;
			final String tag2 = tag;
			final Job2 job = new Job2() {
				@Override
				protected void execute() {
					fetchPlayList(pageNo2, pageSize2, tag2, null, true);
				}
			};
			final PlaylistPageCallback listener2 = listener;
			Job2 job1 = new Job2() {
				PlaylistPage playlist = null;

				@Override
				protected void execute() {
					playlist = localCache.getPlaylist(pageNo2, pageSize2, tag2, job);

					LogHelper.info("Job", "Playlist.isEffective1 = " + PlaylistPage.isEffective(playlist));
				}

				@Override
				protected void onFinished() {
					if (PlaylistPage.isEffective(playlist)) {
						listener2.onGetPlayList(playlist);
					} else {
						// A cache miss fetches with isChangeCache true, so an effective page is
						// stored before it reaches the caller.
						fetchPlayList(pageNo2, pageSize2, tag2, listener2, true);
					}
				}
			};
			JobRunner.run(job1);
		} else {
			fetchPlayList(pageNo, pageSize, tag, listener, false);
		}
	}

	protected void fetchPlayList(final int pageNo, final int pageSize, final String tag,
			PlaylistPageCallback listener, final boolean isChangeCache) {
		// With isChangeCache the caller's listener is wrapped so an effective page is cached
		// before it is forwarded, and a null listener is allowed there. With neither caching nor a
		// listener there is nothing to report, so the method returns before any request.
		PlaylistPageCallback mListener = null;
		if (isChangeCache) {
			mListener = new PlaylistPageCallback() {
				@Override
				public void onGetPlayList(PlaylistPage paramPlaylist) {
					LogHelper.info("PlaylistManager", "getPlayList paramPlaylist = " + paramPlaylist.toString());
					LogHelper.info("PlaylistManager",
							"getPlayList Playlist.isEffective2 = " + PlaylistPage.isEffective(paramPlaylist));
					if (PlaylistPage.isEffective(paramPlaylist)) {
						localCache.setPlaylist(pageNo, pageSize, tag, paramPlaylist);
					}
					if (listener != null) {
						listener.onGetPlayList(paramPlaylist);
					}
				}
			};
		} else if (listener != null) {
			mListener = listener;
		} else {
			return;
		}
		if (modules != null && modules.containsKey("BAIDU")) {
			PlaylistImpl module = (PlaylistImpl) modules.get("BAIDU");
			final PlaylistPageCallback pageCallback = mListener;
			new DataLoader() {
				@Override
				public BaseObject2 createResult(boolean isWork, int errorCode) {
					// Stays null on the network path, where the module answers through
					// pageCallback later. Offline, an empty page carrying the network error code
					// goes to onGetPlayList.
					PlaylistPage tempPlaylist = null;
					if (isWork) {
						// The module answers later through pageCallback, so caching and delivery
						// happen in that callback rather than in createResult.
						module.getPlayList(context, pageNo, pageSize, tag, pageCallback);
					} else {
						tempPlaylist = new PlaylistPage();
						tempPlaylist.setErrorCode(errorCode);
						pageCallback.onGetPlayList(tempPlaylist);

					}
					return tempPlaylist;
				}
			}.load(context);
		}
	}

	public void getPlaylistMusicList(Context appContext, String listid, PlaylistInfoCallback listener) {
		if (cacheEnabled) {
			final String listid2 = listid;
			final Job2 job = new Job2() {
				@Override
				protected void execute() {
					fetchPlaylistMusicList(listid2, null, true);
				}
			};
			final PlaylistInfoCallback listener2 = listener;
			Job2 job1 = new Job2() {
				PlaylistDetail playlistMusicList;

				@Override
				protected void execute() {
					playlistMusicList = localCache.getPlaylistMusicList(listid2, job);
				}

				@Override
				protected void onFinished() {
					if (PlaylistDetail.isEffective(playlistMusicList)) {
						listener2.onGetPlayListInfo(playlistMusicList);
					} else {
						fetchPlaylistMusicList(listid2, listener2, true);
					}
				}
			};
			JobRunner.run(job1);
		} else {
			fetchPlaylistMusicList(listid, listener, false);
		}
	}

	/**
	 * Mirrors fetchPlayList for one playlist's detail, cached by listid; an effective detail is
	 * stored before it is forwarded.
	 */
	protected void fetchPlaylistMusicList(final String listid, PlaylistInfoCallback listener,
			final boolean isChangeCache) {
		PlaylistInfoCallback mListener = null;
		if (isChangeCache) {
			mListener = new PlaylistInfoCallback() {
				@Override
				public void onGetPlayListInfo(PlaylistDetail paramPlaylistMusicList) {
					if (PlaylistDetail.isEffective(paramPlaylistMusicList)) {
						localCache.setPlaylistMusicList(listid, paramPlaylistMusicList);
					}
					if (listener != null) {
						listener.onGetPlayListInfo(paramPlaylistMusicList);
					}
				}
			};
		} else {
			mListener = listener;

		}

		if (modules != null && modules.containsKey("BAIDU")) {
			PlaylistImpl module = (PlaylistImpl) modules.get("BAIDU");
			final PlaylistInfoCallback infoCallback = mListener;
			new DataLoader() {
				@Override
				public BaseObject2 createResult(boolean isWork, int errorCode) {
					PlaylistDetail tempPlaylistMusicList = null;
					if (isWork) {
						// The module answers through infoCallback, which caches first when
						// isChangeCache wrapped the listener.
						module.getPlayListInfo(context, listid, infoCallback);
					} else {
						tempPlaylistMusicList = new PlaylistDetail();
						tempPlaylistMusicList.setErrorCode(errorCode);
						infoCallback.onGetPlayListInfo(tempPlaylistMusicList);

					}
					return tempPlaylistMusicList;
				}
			}.load(context);
		}
	}
}
