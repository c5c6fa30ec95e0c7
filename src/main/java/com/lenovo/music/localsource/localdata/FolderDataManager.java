/*
 * Provides the folder list and the tracks inside a single folder, backed by a lazily built
 * singleton. The folder list is read cache-first: the FolderCacheManager from MediaCacheRegistry
 * is tried, and only when its result fails FolderList.isResultOk is the MediaStoreFolderSource
 * queried through a LocalLoader, with a good result written back to the cache. Folder contents and
 * the uncached list bypass the cache entirely. Registry source types become per-operation keys,
 * and only keys resolved to SYTEM get a source; with none, the source reads yield empty lists or
 * no callback.
 */
package com.lenovo.music.localsource.localdata;

import android.content.Context;

import com.lenovo.music.localsource.common.MusicSourceRegistry;
import com.lenovo.music.localsource.common.MusicSourceRegistry.SourceType;
import com.lenovo.music.localsource.base.LocalLoader;
import com.lenovo.music.localsource.exception.DataInitException;
import com.lenovo.music.localsource.localdata.listener.FolderSource;
import com.lenovo.music.localsource.localdata.listener.DataSource.Callback;
import com.lenovo.music.localsource.localdata.entity.BaseResult;
import com.lenovo.music.localsource.localdata.entity.BaseResult.Status;
import com.lenovo.music.localsource.localdata.entity.FolderList;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.cache.managers.FolderCacheManager;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.source.AbstractFolderSource;
import com.lenovo.music.localsource.localdata.source.mediastore.MediaStoreFolderSource;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取文件夹列表的类
 */
public class FolderDataManager extends LocalDataBase implements FolderSource{

	private static final String TAG = FolderDataManager.class.getSimpleName();

	private Map<String, SourceType> dbTypes;
	private Map<String, AbstractFolderSource> modules;
	/**
	 * Cache for the folder list only, taken from MediaCacheRegistry before initModules runs.
	 */
	private FolderCacheManager folderCache;

	private static volatile FolderDataManager instance = null;
	/**
	 * Uses the same double-checked locking as the other managers; a DataInitException from the
	 * constructor leaves instance null, so a later call retries construction.
	 */
	protected static FolderDataManager getInstance(Context context){
		if(instance!=null){
			return instance;
		}else{
			synchronized (FolderDataManager.class) {
				if(instance==null){
					instance = new FolderDataManager(context);
				}
			}
		}
		return instance;
	}

	@Override
	public FolderList getFolders() {
		FolderList mFolderList;
		// The cache is tried first; a result failing isResultOk, such as an empty cache, triggers
		// fetchFolderList(true), which reads the source and saves a good list back.
		mFolderList = folderCache.loadFolderList(mContext,(Job2) null);
		if(!FolderList.isResultOk(mFolderList)){
			mFolderList = fetchFolderList(true);
		}
		// The fallback path can return null from the loader, so this guard ensures callers always
		// get a list object.
		if(null == mFolderList){
			mFolderList = new FolderList();
		}
		return mFolderList;
	}

	/**
	 * The cache read runs as a Job2 submitted to JobRunner. In onFinished a good cached list goes
	 * straight to the listener; otherwise fetchFolderListAsync reads the source, caches a good
	 * result and notifies. A null listener still lets the job run and refill the cache, and it is
	 * simply not registered.
	 */
	public void getFolderListAsync(final FolderListener listener) {
		Job2 folderCacheJob = new Job2() {
			FolderList folderList = null;
			@Override
			protected void execute() {
				folderList = folderCache.loadFolderList(mContext,(Job2) null);
			}
			@Override
			protected void onFinished() {
				if(FolderList.isResultOk(folderList)){
					if(null != listener){
						listener.onFoldersChanged(folderList);
					}
				}else{
					fetchFolderListAsync(listener);
				}
			}
		};
		JobRunner.submit(folderCacheJob);
		if(null != listener)listeners.add(listener);
	}
	
	/**
	 * Reads the source directly; the cache is neither consulted nor updated.
	 */
	public FolderList getFolderListUncached(){
		return fetchFolderList(false);
	}
	
	@Override
	public MusicList2 getFolder(String _data) {
		MusicList2 mMusicList;
		if (modules!=null && modules.size() > 0 ){
			final AbstractFolderSource module = modules.get("getFolderMusic");
			LocalLoader loader = new LocalLoader(mContext) {
				@Override
				public BaseResult createResult(boolean isWork,
						Status errorCode) {
					if(errorCode == Status.INVALID_SD){
						return new MusicList2();
					}
					return module.getFolder(_data);
				}
			};
			mMusicList = (MusicList2) loader.loadSync();
		}else{
			mMusicList = new MusicList2();
		}
		return mMusicList;
	}

	/**
	 * Returns at once on a null listener. Unlike getFolderListAsync, it never adds the listener to
	 * listeners, and with no modules the listener is never called.
	 */
	public void getFolderMusicAsync(String _data,final FolderListener listener) {
		if(null == listener) return;
		if (modules!=null && modules.size() > 0 ){
			final AbstractFolderSource module = modules.get("getFolderMusicAsync");
			LocalLoader loader = new LocalLoader(mContext) {
				@Override
				public BaseResult createResult(boolean isWork,
						Status errorCode) {
					if(errorCode == Status.INVALID_SD){
						return new MusicList2();
					}
					return module.getFolder(_data);
				}
			};
			loader.loadAsync(new Callback() {
				@Override
				public void onResult(BaseResult baseObject) {
					listener.onFolderChanged((MusicList2)baseObject);
				}
			});
		}
	}

	private FolderDataManager(Context context){
		this.mContext = context;
		folderCache = MediaCacheRegistry.getInstance(context).getFolderCache();
		initModules();
	}

	private void initModules() throws DataInitException{
		List<SourceType> mSupportDBTypes = MusicSourceRegistry.getInstance(mContext).getSources();
		if(null == mSupportDBTypes || mSupportDBTypes.isEmpty()){
			throw new DataInitException("Init support db type failed.");
		}else{
			initDbTypes(mSupportDBTypes);
			modules = new HashMap<String, AbstractFolderSource>();
			for(Map.Entry<String, SourceType> entry : dbTypes.entrySet()){
				if(entry.getValue() != SourceType.LOCAL && entry.getValue() == SourceType.SYTEM){
					AbstractFolderSource module = MediaStoreFolderSource.getInstance(mContext);
					modules.put(entry.getKey(), module);
				}
			}
		}
	}

	/**
	 * All four keys receive the same type, so modules ends up holding all four keys or none. A key
	 * looked up after the non-empty check therefore always resolves to a source.
	 */
	private void initDbTypes(List<SourceType> supportDBTypes) {
		dbTypes = new HashMap<String, SourceType>();
		if(supportDBTypes.size() == 1){
			dbTypes.put("getFolderList", supportDBTypes.get(0));
			dbTypes.put("getFolderListAsync", supportDBTypes.get(0));
			dbTypes.put("getFolderMusic", supportDBTypes.get(0));
			dbTypes.put("getFolderMusicAsync", supportDBTypes.get(0));
		}else{
			dbTypes.put("getFolderList", SourceType.SYTEM);
			dbTypes.put("getFolderListAsync", SourceType.SYTEM);
			dbTypes.put("getFolderMusic", SourceType.SYTEM);
			dbTypes.put("getFolderMusicAsync", SourceType.SYTEM);
		}
	}

	/**
	 * The listener receives the source result even when it fails isResultOk, so it may get an
	 * empty, failed or null FolderList. Only a good result is saved to the cache, and with no
	 * modules nothing is delivered.
	 */
	private void fetchFolderListAsync(final FolderListener listener){
		if(modules != null && modules.size() > 0){
			final AbstractFolderSource module = modules.get("getFolderListAsync");
			LocalLoader loader = new LocalLoader(mContext) {
				@Override
				public BaseResult createResult(boolean isWork, Status errorCode) {
					if(errorCode == Status.INVALID_SD){
						return new FolderList();
					}else{
						return module.getFolders();
					}
				}
			};
			loader.loadAsync(new Callback() {
				@Override
				public void onResult(BaseResult baseObject) {
					FolderList folderList = (null == baseObject ? null : (FolderList)baseObject);
					if(FolderList.isResultOk(folderList)){
						folderCache.saveFolderList(mContext,folderList);
					}
					if(null != listener){
						listener.onFoldersChanged(folderList);
					}
				}
			});
		}
	}

	/**
	 * isCacheable is true from getFolders, which saves a good result, and false from
	 * getFolderListUncached. With no modules an empty FolderList is returned and nothing is
	 * cached.
	 */
	private FolderList fetchFolderList(boolean isCacheable) {
		FolderList folderList;
		if(modules != null && modules.size() > 0){
			final AbstractFolderSource module = modules.get("getFolderList");
			LocalLoader loader = new LocalLoader(mContext) {
				@Override
				public BaseResult createResult(boolean isWork, Status errorCode) {
					if(errorCode == Status.INVALID_SD){
						return new FolderList();
					}else{
						return module.getFolders();
					}
				}
			};
			folderList = (FolderList) loader.loadSync();
			
			if(isCacheable && FolderList.isResultOk(folderList)){
				folderCache.saveFolderList(mContext,folderList);
			}
		}else{
			folderList = new FolderList();
		}

		return folderList;
	}
	
}
