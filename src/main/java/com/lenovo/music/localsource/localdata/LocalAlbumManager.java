/*
 * Serves the album list and each album's tracks by pairing an AlbumCacheManager with source
 * modules chosen from the registered source types. The singleton's constructor reads the types
 * from MusicSourceRegistry, lets initSupportTypes map six operation keys to a type, and binds each
 * key typed SYTEM to a MediaStoreAlbumSource in baseModules. List reads try the cache first and
 * fall back to a LocalLoader, whose createResult gives an empty result when the SD card is not
 * mounted and the module's data otherwise. Asynchronous variants run the same steps in Job2 jobs
 * and report through AlbumListener.
 */
package com.lenovo.music.localsource.localdata;

import android.content.Context;

import com.lenovo.music.localsource.base.LocalLoader;
import com.lenovo.music.localsource.common.MusicSourceRegistry;
import com.lenovo.music.localsource.common.MusicSourceRegistry.SourceType;
import com.lenovo.music.localsource.exception.DataInitException;
import com.lenovo.music.localsource.localdata.cache.managers.AlbumCacheManager;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.listener.AlbumSource;
import com.lenovo.music.localsource.localdata.listener.DataSource.Callback;
import com.lenovo.music.localsource.localdata.entity.AlbumList2;
import com.lenovo.music.localsource.localdata.entity.BaseResult;
import com.lenovo.music.localsource.localdata.entity.BaseResult.Status;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractAlbumSource;
import com.lenovo.music.localsource.localdata.source.mediastore.MediaStoreAlbumSource;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class LocalAlbumManager extends LocalDataBase
implements AlbumSource {

	
	private static final String TAG = LocalAlbumManager.class.getSimpleName();
	
	/**
	 * Maps an operation key to its source; only keys typed SYTEM get an entry, so keys mapped to
	 * LOCAL are absent.
	 */
	private Map<String,AbstractAlbumSource> baseModules;
	
	/**
	 * Maps an operation key to a source type as chosen by initSupportTypes; it is read only while
	 * baseModules is built.
	 */
	private Map<String, SourceType> supportTypes;
		
	/**
	 * Volatile, so the unlocked read in getInstance sees an instance only after its constructor
	 * has finished.
	 */
	private static volatile LocalAlbumManager instance;
	
	/**
	 * Album list cache; the list getters read it first, and successful loads write back to it.
	 */
	private AlbumCacheManager cacheStore;
	
	
	/**
	 * The context given on the first call is the one kept. Construction throws DataInitException
	 * when no source types are registered, and in that case nothing is stored.
	 */
	protected static LocalAlbumManager getInstance(Context context) {
		
		if (instance != null) {
			return instance;
		}
		
		synchronized (LocalAlbumManager.class) {
			
			if (instance == null) {
				instance = new LocalAlbumManager(context);
			}
			
			return instance;
		}
	}
	
	/**
	 * Never returns null: a cache result that fails isResultOk triggers a synchronous load that
	 * also refills the cache, and a null from that load becomes an empty AlbumList2.
	 */
	@Override
	public AlbumList2 getAlbums() {
		AlbumList2 list = cacheStore.loadAlbumList(mContext, (Job2) null);
		
		if (!AlbumList2.isResultOk(list)) {
			list = loadAlbumList(true);
		}
		
		if (list == null) {
			list = new AlbumList2();
		}
			
		return list;
	}
	
	/**
	 * The cache is read inside a job. Only when that result is not OK does onFinished start
	 * loadAlbumListAsync, which then notifies the listener itself.
	 */
	public void getAlbumListAsync(final AlbumListener listener) {
		Job2 job2 = new Job2() {
			
			private AlbumList2 list = null;
			
			@Override
			protected void execute() {
				list = cacheStore.loadAlbumList(mContext, (Job2) null);
			}
			
			@Override
			protected void onFinished() {
				
				if (AlbumList2.isResultOk(list)) {
					if (listener != null) {
						listener.onAlbumsChanged(list);
					}
				} else {
					// On a miss the listener is not called here; loadAlbumListAsync reports the
					// fresh list, or nothing at all when baseModules is empty.
					loadAlbumListAsync(listener);
				}
			}
			
		};
		
		JobRunner.submit(job2);
		
		// Added on every call with no check for an existing entry, so the same listener can appear
		// in listeners more than once.
		if (listener != null) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Caching is switched off, so this neither reads nor writes AlbumCacheManager.
	 */
	public AlbumList2 getAlbumListUncached() {
		return loadAlbumList(false);
	}
	
	/**
	 * Returns an empty MusicList2 when no module exists; otherwise the loader yields an empty list
	 * if the SD card is not mounted, or the module's tracks for albumId.
	 */
	@Override
	public MusicList2 getAlbum(final long albumId) {
		MusicList2 result = null;
		
		if (baseModules == null || baseModules.size() <= 0) {
			result = new MusicList2();
		} else {
			final AbstractAlbumSource baseModule = 
					baseModules.get("getAlbumMusic");
			
			LocalLoader localLoader = new LocalLoader(mContext) {

				@Override
				public BaseResult createResult(boolean judge, Status errorCode) {
					BaseResult musicList = null;
					
					if (errorCode == Status.INVALID_SD) {
						musicList = new MusicList2();
					} else {
						musicList = baseModule.getAlbum(albumId);
					}
					
					return musicList;
				}
				
			};
			
			// loadSync calls createResult on this thread and returns exactly what it produced, so
			// the cast depends on createResult returning a MusicList2 or null.
			result = (MusicList2) localLoader.loadSync();
		}
		
		return result;
	}

	/**
	 * Does nothing, and never calls the listener, when listener is null or no module exists.
	 */
	public void getAlbumMusicAsync(final long albumId, final AlbumListener listener) {
		if (listener != null && baseModules != null && 
				baseModules.size() > 0) {
			
			final AbstractAlbumSource baseModule = 
					baseModules.get("getAlbumMusicAsync");
			
			LocalLoader localLoader = new LocalLoader(mContext) {

				@Override
				public BaseResult createResult(boolean judge, Status errorCode) {
					BaseResult musicList = null;
					
					if (errorCode == Status.INVALID_SD) {
						musicList = new MusicList2();
					} else {
						musicList = baseModule.getAlbum(albumId);
					}
					
					return musicList;
				}
				
			};
			
			Callback callback = new Callback() {
				
				@Override
				public void onResult(BaseResult musicList) {
					listener.onAlbumChanged((MusicList2) musicList);
				}
			};
			
			localLoader.loadAsync(callback);
		}
	}	
	
	/*
	 * Constructor.
	 */
	private LocalAlbumManager(Context context) {
		// mContext must be set before initModules, because initModules reads the registry through
		// it.
		this.mContext = context;
		this.cacheStore = MediaCacheRegistry.getInstance(context).getAlbumCache();
		initModules();
	}
	
	
	/**
	 * Preparing the basic module
	 * @throws DataInitException
	 */
	private void initModules() throws DataInitException{
		
		// 1. Get the SupportDBType
		List<SourceType> mSupportDBTypes = MusicSourceRegistry.getInstance(mContext).getSources();
		
        // 2. Prepare the initialization of BaseModule List is not yet supported
		if (mSupportDBTypes == null || mSupportDBTypes.isEmpty()) {
			// Because this throws from the constructor, the assignment in getInstance never
			// happens and a later call tries construction again.
			throw new DataInitException("Init support db type failed.");
		}
		
		// 3. Packaged to supportTypes,use when using to 
        //		correspond to BaseModule key
		this.initSupportTypes(mSupportDBTypes);

		baseModules = new HashMap<String, AbstractAlbumSource>();
		
		// 4. according to the type correspond, respectively to fill the map
		Iterator<Entry<String, SourceType>> iterator = supportTypes.entrySet().iterator();
		// Only SYTEM entries produce a module, so the map can end up with fewer than six keys, or
		// none.
		while (iterator.hasNext()) {
			Entry<String, SourceType> m = iterator.next();
			
			if (m.getValue() == SourceType.LOCAL) {
				
			} else if (m.getValue() == SourceType.SYTEM) {
				AbstractAlbumSource baseModule = MediaStoreAlbumSource.getInstance(mContext);
				baseModules.put(m.getKey(), baseModule);
			}
		}

	}
	
	/**
	 * According to the number of data base to initialize the interface
	 * @param supportDBTypes
	 */
	private void initSupportTypes(List<SourceType> supportDBTypes) {
		// With exactly one registered type, all six keys use it; with two or more, all six use
		// SYTEM whatever the list holds. For example, [LOCAL] maps every key to LOCAL, baseModules
		// stays empty, and getAlbum then returns a new MusicList2.
		supportTypes = new HashMap<String, SourceType>();
		if(supportDBTypes.size() == 1) {
			
			supportTypes.put("getAlbumList", supportDBTypes.get(0));
			supportTypes.put("getAlbumListAsync", supportDBTypes.get(0));
			supportTypes.put("getAlbum", supportDBTypes.get(0));
			supportTypes.put("getAlbumAsync", supportDBTypes.get(0));
			supportTypes.put("getAlbumMusic", supportDBTypes.get(0));
			supportTypes.put("getAlbumMusicAsync", supportDBTypes.get(0));
			
		} else {
			
			supportTypes.put("getAlbumList", SourceType.SYTEM);	
			supportTypes.put("getAlbumListAsync", SourceType.SYTEM);
			supportTypes.put("getAlbum", SourceType.SYTEM);
			supportTypes.put("getAlbumAsync", SourceType.SYTEM);
			supportTypes.put("getAlbumMusic", SourceType.SYTEM);
			supportTypes.put("getAlbumMusicAsync", SourceType.SYTEM);
		}
	}
	
	
	/**
	 * Nothing runs, and the listener is never called, when baseModules is empty.
	 */
	private void loadAlbumListAsync(final AlbumListener listener) {
		if (baseModules != null && baseModules.size() > 0) {
			
			final AbstractAlbumSource baseModule = 
					baseModules.get("getAlbumListAsync");
			
			LocalLoader localLoader = new LocalLoader(mContext) {
				
				@Override
				public BaseResult createResult(boolean judge, Status errorCode) {
					BaseResult artistList = null;
					
					if (errorCode == Status.INVALID_SD) {
						artistList = new AlbumList2();
					} else {
						artistList = baseModule.getAlbums();
					}
					
					return artistList;
				}
				
			};
			
			// Calling to the result callback method
			Callback cb = new Callback() {
				
				@Override
				public void onResult(BaseResult artistList) {
					if (artistList == null) {
						artistList = null;
					} else {
						artistList = (AlbumList2) artistList;
					}
					
					// Prior to data acquisition
					if (AlbumList2.isResultOk((AlbumList2)artistList)) {
						// The cache is written only for a result that passes isResultOk, but the
						// listener below is notified in every case, even with null.
						cacheStore.saveAlbumList(mContext, (AlbumList2) artistList);
					}
					
					// callback
					if (listener != null) {
						listener.onAlbumsChanged((AlbumList2) artistList);
					}
				}
			};
			
			// 异步加载
			localLoader.loadAsync(cb);
		}
   	}
	
	
	/**
	 * The flag controls only the write-back; this method never reads the cache. getAlbums passes
	 * true and getAlbumListUncached passes false.
	 */
	private AlbumList2 loadAlbumList(boolean cache) {
		
		AlbumList2 result = null;
		
		if (baseModules == null || baseModules.size() <= 0) {
			result = new AlbumList2();
		} else {
			final AbstractAlbumSource baseModule = 
					baseModules.get("getAlbumList");
			
			LocalLoader localLoader = new LocalLoader(mContext) {
				
				@Override
				public BaseResult createResult(boolean judge, Status errorCode) {
					BaseResult albumList = null;
					
					if (errorCode == Status.INVALID_SD) {
						albumList = new AlbumList2();
					} else {
						albumList = baseModule.getAlbums();
					}
					
					return albumList;
				}
				
			};
			
			// Runs synchronously, so the caller blocks while the module is queried.
			result = (AlbumList2) localLoader.loadSync();
			
			if (cache && AlbumList2.isResultOk(result)) {
				cacheStore.saveAlbumList(mContext, result);
			}
		}
		
		return result;
	}

}
