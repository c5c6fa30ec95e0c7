/*
 * Fetches artist data, meaning hot lists, filtered area lists, albums, songs and single artists,
 * through a lazily created singleton that sits between callers, an ArtistCache and the artist
 * module registered for a supported SDK. Each kind of data has an Async entry point and a worker.
 * With caching enabled, the entry point submits a job that reads the cache and calls the worker
 * with isChangeCache true when the cached value is not effective; with caching off, it calls the
 * worker directly. The worker may wrap the caller's listener so results reach the cache first,
 * then asks a DataLoader to start the module request or report an error-coded empty result.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.util.Logger;
import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.cache.ArtistCache;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.impl.ArtistImpl;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.util.DataLoader;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ArtistManager2 extends ManagerBase implements ArtistCallbacks {

	/**
	 * Shared instance; volatile so the unlocked read in getInstance sees a fully constructed
	 * object once another thread has assigned it.
	 */
	private static volatile ArtistManager2 instance = null;

	private ArtistCache cache;
	/**
	 * Maps an SDK key to its module. initModules fills it once from the constructor and it is only
	 * read afterwards; every worker treats a null map or a missing key as "do nothing", so no
	 * callback fires in that case.
	 */
	private Map<String, ArtistModule> modules = null;

	protected ArtistManager2(Context context) throws ConfigurationException {
		// Set first because the cache, every DataLoader and every module call read this.context
		// rather than a method parameter.
		this.context = context;
		cache = new ArtistCache(this.context);
		// Throws ConfigurationException when the registry returns no SDK set; getInstance then
		// catches it and leaves instance null.
		initModules(this.context);
	}

	/**
	 * Double-checked lazy creation. The context from the first successful call is kept and later
	 * arguments are ignored. If construction throws ConfigurationException, null is returned and
	 * the next call tries to construct again.
	 */
	protected static ArtistManager2 getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (ArtistManager2.class) {
			if (instance == null) {
				try {
					instance = new ArtistManager2(context);
				} catch (ConfigurationException e) {
				}
			}
		}

		return instance;
	}

	/**
	 * Builds a fresh map and, when the registry lists the matching key, stores ArtistImpl's
	 * instance under the one key that every worker later looks up. Other listed keys add nothing.
	 * Returns true whenever it does not throw.
	 */
	private boolean initModules(Context context) throws ConfigurationException {
		modules = new HashMap<String, ArtistModule>();
		Set<String> sdkList = SdkRegistry.getInstance(context).getSupportedSdks();

		// A null set counts as unconfigured. An empty set passes this check but leaves the map
		// empty, so every later fetch silently does nothing.
		if (sdkList == null) {
			throw new ConfigurationException("Not configured currectly! ");
		}

		Iterator<String> it = sdkList.iterator();
		while (it.hasNext()) {
			String sdk = it.next();
			if (sdk.equals("BAIDU")) {
				ArtistModule baiduModule = ArtistImpl.getInstance(context);
				modules.put("BAIDU", baiduModule);
			} else if (sdk.equals("ATMD")) {

			} else if (sdk.equals("LESERVER")) {

			}
		}

		return true;
	}


	/**
	 * pageNo and pageSize select the page and are passed to both the cache read and the cache
	 * write. The listener receives the list through onGetHotArtistList, whether it comes from the
	 * cache or from the online fallback.
	 */
	public void getHotArtistListAsync(Context context, final int pageNo,
			final int pageSize, final ArtistLoadCallbacks listener) {
		LogHelper.info("ArtistManager", "isUseCache = " + cacheEnabled);
		if (this.cacheEnabled == true) {
			// Refresh job handed to the cache read. When run, it loads online with a null listener
			// and isChangeCache true, so its result only updates the cache.
			Job2 fetchJob = new Job2() {

				@Override
				protected void execute() {
					getHotArtistList(pageNo, pageSize, null, true);
				}

			};

			// Serve the cached list when it is valid, otherwise load it online and refresh the cache.
			Job2 cacheJob = new Job2() {
				// Written in execute and read in onFinished; it stays null until execute assigns
				// it.
				ArtistList2 artistList = null;

				@Override
				protected void execute() {
					artistList = cache.getHotArtistList(ArtistManager2.this.context, pageNo,
							pageSize, fetchJob);
				}

				@Override
				protected void onFinished() {
					boolean isEffective = ArtistList2.isEffective(artistList);
					LogHelper
							.info("Job", "getHotArtistListAsync isEffective = "
									+ isEffective);
					// A cached list that is not effective falls back to an online load with
					// isChangeCache true, so the fresh list is stored before the listener receives
					// it.
					if (ArtistList2.isEffective(artistList)) {
						LogHelper.info("Job",
								"getHotArtistListAsync cache mArtistList = "
										+ artistList.toString());
						LogHelper.info("Job",
								"getHotArtistListAsync cache errorCode = "
										+ artistList.getErrorCode());
						listener.onGetHotArtistList(artistList);
					} else {
						getHotArtistList(pageNo, pageSize, listener, true);
					}

				}

			};

			JobRunner.submit(cacheJob);

		} else {
			// With caching off, the list is loaded online, the cache is left untouched, and the
			// result goes straight to the listener.
			this.getHotArtistList(pageNo, pageSize, listener, false);
		}

	}

	/**
	 * Worker for the hot list. With isChangeCache true, listener1 is wrapped so each delivered
	 * list is stored with setHotArtistList unconditionally, unlike the song and artist workers,
	 * and then forwarded when listener1 is non-null. With isChangeCache false and a null
	 * listener1, the method returns at once because nobody would receive the result.
	 */
	public void getHotArtistList(final int pageNo, final int pageSize,
			final ArtistLoadCallbacks listener1, final boolean isChangeCache) {
		final ArtistLoadCallbacks mListener;
		if (isChangeCache == true) {
			mListener = new ArtistLoadCallbacks() {
				@Override
				public void onGetHotArtistList(ArtistList2 paramArtistList) {
					cache.setHotArtistList(context, pageNo, pageSize,
							paramArtistList);
					if (listener1 != null) {
						listener1.onGetHotArtistList(paramArtistList);
					}
					Logger.debug("ArtistManager", "------true online mArtistList ="
							+paramArtistList);
				}

				@Override
				public void onGetArtistAlbumList(AlbumList2 paramAlbumList) {
					listener1.onGetArtistAlbumList(paramAlbumList);

				}

				@Override
				public void onGetArtistMusicList(SongList paramMusicList) {
					listener1.onGetArtistMusicList(paramMusicList);

				}

				@Override
				public void onGetArtist(Artist2 paramArtist) {
					listener1.onGetArtist(paramArtist);

				}
			};

		} else {
			if (listener1 == null) {
				return;
			}
			mListener = listener1;
		}

		// When no module is registered under the key, nothing is loaded and no callback fires, not
		// even an error result.
		if (modules != null && modules.containsKey("BAIDU")) {
			// The cast relies on initModules having stored an ArtistImpl under this key.
			final ArtistImpl module = (ArtistImpl) modules
					.get("BAIDU");
			// When loading cannot proceed, an empty result carrying the error code is reported.
			new DataLoader() {

				@Override
				public BaseObject2 createResult(boolean isWork, int errorCode) {
					ArtistList2 mArtistList = null;
					LogHelper.info("WorkJob",
							"getHotArtistListAsync isWork = " + isWork
									+ ";errorCode = " + errorCode);
					// If isWork is true, the module delivers to mListener itself and null is
					// returned. If it is false, an empty ArtistList2 carrying errorCode goes
					// through mListener; with isChangeCache true, that error list is also written
					// to the cache by the wrapper.
					if (isWork) {
						module.getHotArtistList(ArtistManager2.this.context, pageNo, pageSize,
								mListener);
					} else {
						mArtistList = new ArtistList2();
						mArtistList.setErrorCode(errorCode);
						mListener.onGetHotArtistList(mArtistList);
					}
					return mArtistList;
				}

			}.load(this.context);
		}

	}

	/**
	 * Same flow as getHotArtistListAsync, with sex, area and abc passed to the cache alongside the
	 * page. Results are delivered through onGetArtistInArea.
	 */
	public void getArtistListInAreaAsync(Context context, final int pageNo,
			final int pageSize, final String sex, final String area,
			final String abc, final ArtistLoadCallbacks.AreaArtistLoadCallback listener) {
		LogHelper.info("ArtistManager", "getArtistListInArea isUseCache = "
				+ cacheEnabled);
		if (this.cacheEnabled == true) {
			// Refresh-only job, like the hot-list one, carrying the sex, area and abc filters
			// through with a null listener.
			Job2 fetchJob = new Job2() {

				@Override
				protected void execute() {
					getArtistListInArea(pageNo, pageSize, sex, area, abc, null,
							true);
				}

			};

			Job2 cacheJob = new Job2() {
				ArtistList2 artistList = null;

				@Override
				protected void execute() {
					artistList = cache.getArtistListInArea(ArtistManager2.this.context, pageNo,
							pageSize, sex, area, abc, fetchJob);
				}

				@Override
				protected void onFinished() {
					boolean isEffective = ArtistList2.isEffective(artistList);
					LogHelper.info("Job",
							"getArtistListInArea isEffective = " + isEffective);
					// The fallback passes listener so the caller still gets an answer, and the
					// online result replaces the cache entry for this page and these filters.
					if (ArtistList2.isEffective(artistList)) {
						LogHelper.info("Job",
								"getArtistListInArea cache mArtistList = "
										+ artistList.toString());
						LogHelper.info("Job",
								"getArtistListInArea cache errorCode = "
										+ artistList.getErrorCode());
						listener.onGetArtistInArea(artistList);
					} else {
						getArtistListInArea(pageNo, pageSize, sex, area, abc,
								listener, true);
					}

				}

			};

			JobRunner.submit(cacheJob);

		} else {
			getArtistListInArea(pageNo, pageSize, sex, area, abc, listener,
					false);
		}

	}

	/**
	 * Worker for filtered lists. It uses the same isChangeCache contract as getHotArtistList, and
	 * its wrapper stores each delivered list under the page and the sex, area and abc values
	 * before forwarding it.
	 */
	public void getArtistListInArea(final int pageNo, final int pageSize,
			final String sex, final String area, final String abc,
			final ArtistLoadCallbacks.AreaArtistLoadCallback listener1, final boolean isChangeCache) {

		final ArtistLoadCallbacks.AreaArtistLoadCallback mListener;
		if (isChangeCache == true) {
			mListener = new ArtistLoadCallbacks.AreaArtistLoadCallback() {
				@Override
				public void onGetArtistInArea(ArtistList2 paramArtistList) {
					cache.setArtistListInArea(context, pageNo, pageSize,
							sex, area, abc, paramArtistList);

					LogHelper.info("ArtistManager",
							"getArtistListInArea cache mArtistList = "
									+ paramArtistList.toString());

					if (listener1 != null) {
						listener1.onGetArtistInArea(paramArtistList);
					}

				}
			};

		} else {
			if (listener1 == null) {
				return;
			}
			mListener = listener1;
		}

		if (modules != null && modules.containsKey("BAIDU")) {
			final ArtistImpl module = (ArtistImpl) modules
					.get("BAIDU");
			new DataLoader() {

				@Override
				public BaseObject2 createResult(boolean isWork, int errorCode) {
					ArtistList2 mArtistList = null;
					LogHelper.info("WorkJob",
							"getArtistListInArea isWork = " + isWork
									+ ";errorCode = " + errorCode);
					if (isWork) {
						// Guards against a null value stored under the key. In that case the
						// isWork branch requests nothing and no callback fires.
						if (module != null) {
							module.getArtistListInArea(ArtistManager2.this.context, pageNo,
									pageSize, sex, area, abc, mListener);
						}
					} else {
						mArtistList = new ArtistList2();
						mArtistList.setErrorCode(errorCode);
						mListener.onGetArtistInArea(mArtistList);
					}
					return mArtistList;
				}

			}.load(this.context);
		}

	}

	/**
	 * Same cache-first flow for an artist's albums, delivered through onGetArtistAlbumList.
	 */
	public void getArtistAlbumListAsync(Context context, final int artistId,
			final int pageNo, final int pageSize, final ArtistLoadCallbacks listener) {
		LogHelper.info("ArtistManager", "getArtistListInArea isUseCache = "
				+ cacheEnabled);
		if (this.cacheEnabled == true) {
			Job2 fetchJob = new Job2() {

				@Override
				protected void execute() {
					// Refresh only: the null listener means the loaded album list is written to
					// the cache and goes nowhere else.
					getArtistAlbumList(artistId, pageNo, pageSize, null, true);
				}

			};

			Job2 cacheJob = new Job2() {
				// Written in execute, read in onFinished.
				AlbumList2 albumList = null;

				@Override
				protected void execute() {
					albumList = cache.getArtistAlbumList(ArtistManager2.this.context, artistId,
							pageNo, pageSize, fetchJob);
				}

				@Override
				protected void onFinished() {
					boolean isEffective = AlbumList2.isEffective(albumList);
					LogHelper.info("Job",
							"getArtistListInArea isEffective = " + isEffective);
					if (AlbumList2.isEffective(albumList)) {
						LogHelper.info("Job",
								"getArtistListInArea cache mArtistList = "
										+ albumList.toString());
						LogHelper.info("Job",
								"getArtistListInArea cache errorCode = "
										+ albumList.getErrorCode());
						listener.onGetArtistAlbumList(albumList);
					} else {
						// The fallback keeps listener so the caller receives the online album list
						// after the wrapper has cached it.
						getArtistAlbumList(artistId, pageNo, pageSize,
								listener, true);
					}

				}

			};

			JobRunner.submit(cacheJob);

		} else {
			// With caching off, albums are loaded online and delivered directly to listener.
			this.getArtistAlbumList(artistId, pageNo, pageSize, listener, false);
		}

	}

	/**
	 * Worker for an artist's albums, selected by artistId plus the page. It follows the same
	 * isChangeCache contract as getHotArtistList, and the wrapper stores every album list it
	 * receives, including error results.
	 */
	public void getArtistAlbumList(final int artistId, final int pageNo,
			final int pageSize, final ArtistLoadCallbacks listener1,
			final boolean isChangeCache) {
		final ArtistLoadCallbacks mListener;
		if (isChangeCache == true) {
			// Only onGetArtistAlbumList is handled; results arriving through the other callbacks are
			// dropped.
			mListener = new ArtistLoadCallbacks() {

				@Override
				public void onGetHotArtistList(ArtistList2 paramArtistList) {
				}

				@Override
				public void onGetArtistAlbumList(AlbumList2 mAlbumList) {
					cache.setArtistAlbumList(context, artistId, pageNo,
							pageSize, mAlbumList);
					LogHelper.info("ArtistManager",
							"getArtistAlbumListAsync cache mAlbumList = "
									+ mAlbumList.toString());

					if (listener1 != null) {
						listener1.onGetArtistAlbumList(mAlbumList);
					}

				}

				@Override
				public void onGetArtistMusicList(SongList paramMusicList) {

				}

				@Override
				public void onGetArtist(Artist2 paramArtist) {

				}
			};

		} else {
			if (listener1 == null) {
				return;
			}
			mListener = listener1;
		}

		if (modules != null && modules.containsKey("BAIDU")) {
			final ArtistImpl module = (ArtistImpl) modules
					.get("BAIDU");
			// This null check comes before the DataLoader is created, so a null module means no
			// load and no error callback, whereas the song and artist workers still report loader
			// errors in that case.
			if (module != null) {
				new DataLoader() {

					@Override
					public BaseObject2 createResult(boolean isWork,
							int errorCode) {
						AlbumList2 mAlbumList = null;
						LogHelper.info("WorkJob",
								"getHotArtistListAsync isWork = " + isWork
										+ ";errorCode = " + errorCode);
						if (isWork) {
							module.getArtistAlbumList(ArtistManager2.this.context, artistId,
									pageNo, pageSize, mListener);
						} else {
							// The error-coded empty list travels through mListener, so with
							// isChangeCache true the wrapper caches it too.
							mAlbumList = new AlbumList2();
							mAlbumList.setErrorCode(errorCode);
							mListener.onGetArtistAlbumList(mAlbumList);
						}
						return mAlbumList;
					}

				}.load(this.context);
			}
		}

	}

	/**
	 * Loads an artist's songs, delivered through onGetArtistMusicList. isChangeCache and listener1
	 * behave as in getHotArtistList.
	 */
	public void getArtistMusicList(final int artistId, final int pageNo,
			final int pageSize, final ArtistLoadCallbacks listener1,
			final boolean isChangeCache) {
		final ArtistLoadCallbacks mListener;
		if (isChangeCache == true) {
			mListener = new ArtistLoadCallbacks() {

				@Override
				public void onGetHotArtistList(ArtistList2 paramArtistList) {

				}

				@Override
				public void onGetArtistAlbumList(AlbumList2 paramAlbumList) {

				}

				@Override
				public void onGetArtistMusicList(SongList paramMusicList) {
					// Only effective song lists are cached, so an error-coded list from the loader
					// is forwarded but never stored.
					if (SongList.isEffective(paramMusicList)) {
						cache.setArtistMusicList(context, artistId, pageNo,
								pageSize, paramMusicList);
					}

					if (listener1 != null) {
						listener1.onGetArtistMusicList(paramMusicList);
					}

				}

				@Override
				public void onGetArtist(Artist2 paramArtist) {

				}
			};

		} else {
			if (listener1 == null) {
				return;
			}
			mListener = listener1;
		}

		if (modules != null && modules.containsKey("BAIDU")) {
			final ArtistImpl module = (ArtistImpl) modules
					.get("BAIDU");
			new DataLoader() {

				@Override
				public BaseObject2 createResult(boolean isWork, int errorCode) {
					SongList mMusicList = null;
					// isWork true hands loading to the module and returns null; false reports an
					// empty SongList with errorCode through mListener.
					if (isWork) {
						if (module != null) {
							module.getArtistMusicList(ArtistManager2.this.context, artistId, pageNo,
									pageSize, mListener);
						}
					} else {
						mMusicList = new SongList();
						mMusicList.setErrorCode(errorCode);
						mListener.onGetArtistMusicList(mMusicList);
					}
					return mMusicList;
				}

			}.load(this.context);
		}

	}

	/**
	 * Cache-first song lookup for an artist page, reported through onGetArtistMusicList. If the
	 * cached list is not effective, it falls back to getArtistMusicList with isChangeCache true;
	 * with caching off, it loads directly without touching the cache.
	 */
	public void getArtistMusicListAsync(Context context, final int artistId,
			final int pageNo, final int pageSize, final ArtistLoadCallbacks listener) {

		if (this.cacheEnabled == true) {
			Job2 fetchJob = new Job2() {

				@Override
				protected void execute() {
					// The refresh job passes no listener, so it only refreshes the cache, and only
					// when the loaded list is effective.
					getArtistMusicList(artistId, pageNo, pageSize, null, true);
				}

			};

			Job2 cacheJob = new Job2() {
				SongList songList = null;

				@Override
				protected void execute() {
					songList = cache.getArtistMusicList(ArtistManager2.this.context, artistId,
							pageNo, pageSize, fetchJob);
				}

				@Override
				protected void onFinished() {
					if (SongList.isEffective(songList)) {
						listener.onGetArtistMusicList(songList);
					} else {
						getArtistMusicList(artistId, pageNo, pageSize,
								listener, true);
					}

				}

			};

			JobRunner.submit(cacheJob);

		} else {
			getArtistMusicList(artistId, pageNo, pageSize, listener, false);
		}
	}

	/**
	 * Cache-first lookup of one artist, reported through onGetArtist. Invalid cached data falls
	 * back to an online load that caches effective results.
	 */
	public void getArtistAsync(Context context, final int artistId,
			final ArtistLoadCallbacks listener) {
		if (this.cacheEnabled == true) {
			Job2 fetchJob = new Job2() {

				@Override
				protected void execute() {
					getArtist(artistId, null, true);
				}

			};

			Job2 cacheJob = new Job2() {

				// Written in execute, read in onFinished.
				Artist2 artist = null;

				@Override
				protected void execute() {
					artist = cache.getArtist(ArtistManager2.this.context, artistId, fetchJob);
				}

				@Override
				protected void onFinished() {

					if (Artist2.isEffective(artist)) {
						listener.onGetArtist(artist);
					} else {
						// The fallback keeps listener, so the caller still receives a result,
						// including an error-coded Artist2 from the loader.
						getArtist(artistId, listener, true);
					}

				}

			};

			JobRunner.submit(cacheJob);

		} else {
			this.getArtist(artistId, listener, false);
		}
	}

	/**
	 * Worker for one artist. It follows the same isChangeCache contract as getHotArtistList; the
	 * wrapper stores the artist only when it is effective and forwards every result, including
	 * error objects.
	 */
	public void getArtist(final int artistId, final ArtistLoadCallbacks listener1,
			final boolean isChangeCache) {

		final ArtistLoadCallbacks mListener;
		if (isChangeCache == true) {
			mListener = new ArtistLoadCallbacks() {

				@Override
				public void onGetHotArtistList(ArtistList2 paramArtistList) {

				}

				@Override
				public void onGetArtistAlbumList(AlbumList2 paramAlbumList) {

				}

				@Override
				public void onGetArtistMusicList(SongList paramMusicList) {

				}

				@Override
				public void onGetArtist(Artist2 paramArtist) {
					if (Artist2.isEffective(paramArtist)) {
						cache.setArtist(context, artistId, paramArtist);
					}

					if (listener1 != null) {
						listener1.onGetArtist(paramArtist);
					}
				}
			};

		} else {
			if (listener1 == null) {
				return;
			}
			mListener = listener1;
		}

		if (modules != null && modules.containsKey("BAIDU")) {
			final ArtistImpl module = (ArtistImpl) modules
					.get("BAIDU");
			new DataLoader() {

				@Override
				public BaseObject2 createResult(boolean isWork, int errorCode) {
					Artist2 mArtist = null;
					// isWork true hands loading to the module and returns null; false reports a
					// new Artist2 carrying errorCode through mListener.
					if (isWork) {
						if (module != null) {
							module.getArtist(ArtistManager2.this.context, artistId, mListener);
						}
					} else {
						mArtist = new Artist2();
						mArtist.setErrorCode(errorCode);
						mListener.onGetArtist(mArtist);
					}
					return mArtist;
				}

			}.load(this.context);
		}
	}

}
