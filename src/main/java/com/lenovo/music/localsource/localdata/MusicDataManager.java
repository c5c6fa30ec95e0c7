/*
 * Loads the full local song list through a lazily created singleton, cache-first. The
 * MusicCacheManager from MediaCacheRegistry is read, and when its list fails MusicList2.isResultOk
 * the MediaStoreMusicSource is queried through a LocalLoader and a good result is saved back.
 * getSongs is the blocking path. The async path runs the cache read as a JobRunner job and falls
 * back to fetchMusicListAsync, while getMusicListUncached reads the source without touching the
 * cache. Source choice follows the registry's source types the same way as the folder and
 * downloaded-track managers.
 */
package com.lenovo.music.localsource.localdata;

import android.content.Context;

import com.lenovo.music.localsource.common.MusicSourceRegistry;
import com.lenovo.music.localsource.common.MusicSourceRegistry.SourceType;
import com.lenovo.music.localsource.base.LocalLoader;
import com.lenovo.music.localsource.exception.DataInitException;
import com.lenovo.music.localsource.localdata.listener.DataSource.Callback;
import com.lenovo.music.localsource.localdata.listener.SongSource;
import com.lenovo.music.localsource.localdata.entity.BaseResult;
import com.lenovo.music.localsource.localdata.entity.BaseResult.Status;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.cache.managers.MusicCacheManager;
import com.lenovo.music.localsource.localdata.source.AbstractMusicSource;
import com.lenovo.music.localsource.localdata.source.mediastore.MediaStoreMusicSource;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载本地所有文件的数据类
 */

public class MusicDataManager extends LocalDataBase implements SongSource{

	private static final String TAG = MusicDataManager.class.getSimpleName();

	private Map<String, SourceType> dbTypes;
	private Map<String, AbstractMusicSource> modules;
	private MusicCacheManager musicCache;

	private static volatile MusicDataManager instance = null;

	/**
	 * Double-checked locking on the volatile field; if the constructor throws, instance stays null
	 * and the next call retries.
	 */
	protected static MusicDataManager getInstance(Context context){
		if(instance!=null){
			return instance;
		}else{
			synchronized (MusicDataManager.class) {
				if(instance==null){
					instance = new MusicDataManager(context);
				}
			}
		}
		return instance;
	}

	@Override
	public MusicList2 getSongs(){
		MusicList2 mMusicList;
		// The fallback fetchMusicList(true) re-reads the source and stores the list only if it
		// passes isResultOk.
		mMusicList = musicCache.loadMusicList(mContext,(Job2) null);
		if(!MusicList2.isResultOk(mMusicList)){
			mMusicList = fetchMusicList(true);
		}
		// A null result from the loader fallback is replaced, so callers always get a list object.
		if(null == mMusicList){
			mMusicList = new MusicList2();
		}
		return mMusicList;
	}

	/**
	 * Same cache-then-source flow as the folder list's async getter. The listener is added only if
	 * listeners doesn't already contain it, so repeated calls with one listener register it once,
	 * and a null listener still lets the job run and refill the cache.
	 */
	public void getMusicListAsync(final SongListener listener){
		Job2 musicCacheJob = new Job2() {
			MusicList2 musicList = null;
			@Override
			protected void execute() {
				musicList = musicCache.loadMusicList(mContext,(Job2) null);
			}
			@Override
			protected void onFinished() {
				if(MusicList2.isResultOk(musicList)){
					if(null != listener){
						listener.onSongsChanged(musicList);
					}
				}else{
					fetchMusicListAsync(listener);
				}
			}
		};
		JobRunner.submit(musicCacheJob);
		if(null != listener && !listeners.contains(listener)){
			listeners.add(listener);
		}
	}

	public MusicList2 getMusicListUncached(){
		return fetchMusicList(false);
	}

	private MusicDataManager(Context context){
		this.mContext = context; 
		musicCache = MediaCacheRegistry.getInstance(context).getMusicCache();
		initModules();
	}

	/**
	 * A null or empty registry list throws DataInitException out of the constructor. Otherwise
	 * each key resolved to SYTEM maps to the shared MediaStoreMusicSource; a sole LOCAL type
	 * leaves modules empty, so source reads return an empty MusicList2.
	 */
	private void initModules() throws DataInitException{
		List<SourceType> mSupportDBTypes = MusicSourceRegistry.getInstance(mContext).getSources();
		if(null == mSupportDBTypes || mSupportDBTypes.isEmpty()){
			throw new DataInitException("Init support db type failed.");
		}else{
			initDbTypes(mSupportDBTypes);
			modules = new HashMap<String, AbstractMusicSource>(); 
			for(Map.Entry<String, SourceType> entry : dbTypes.entrySet()){
				if(entry.getValue() != SourceType.LOCAL && entry.getValue() == SourceType.SYTEM){
					AbstractMusicSource module = MediaStoreMusicSource.getInstance(mContext);
					modules.put(entry.getKey(), module);
				}
			}
		}
	}

	/**
	 * For example, a registry list of [SYTEM] maps all four keys to SYTEM, [LOCAL] maps them all
	 * to LOCAL, and any two or more types map them all to SYTEM.
	 */
	private void initDbTypes(List<SourceType> mSupportDBTypes) {
		dbTypes = new HashMap<String, SourceType>();

		if(mSupportDBTypes.size() == 1){
			dbTypes.put("getMusicList", mSupportDBTypes.get(0));
			dbTypes.put("getMusicListAsync", mSupportDBTypes.get(0));
			dbTypes.put("getMusic", mSupportDBTypes.get(0));
			dbTypes.put("getMusicAsync", mSupportDBTypes.get(0));
		}else{
			dbTypes.put("getMusicList", SourceType.SYTEM);
			dbTypes.put("getMusicListAsync", SourceType.SYTEM);
			dbTypes.put("getMusic", SourceType.SYTEM);
			dbTypes.put("getMusicAsync", SourceType.SYTEM);
		}
	}

	/**
	 * isCacheable is true from getSongs and false from getMusicListUncached. When modules exist,
	 * INVALID_SD yields an empty MusicList2 and otherwise the source's songs are returned.
	 */
	private MusicList2 fetchMusicList(boolean isCacheable) {
		MusicList2 musicList;
		if(modules != null && modules.size() > 0){
			final AbstractMusicSource module = modules.get("getMusicList");
			LocalLoader loader = new LocalLoader(mContext) {
				@Override
				public BaseResult createResult(boolean isWork, Status errorCode) {
					if(errorCode == Status.INVALID_SD){
						return new MusicList2();
					}else{
						return module.getSongs();
					}
				}
			};
			musicList = (MusicList2) loader.loadSync();
			
			// Only a list passing isResultOk is saved, so a failed read is never written to the
			// cache.
			if(isCacheable && MusicList2.isResultOk(musicList)){
				musicCache.saveMusicList(mContext,musicList);
			}
		}else{
			musicList = new MusicList2();
		}
		
		return musicList;
	}

	/**
	 * The listener gets the source result whether or not it passes isResultOk, possibly null. With
	 * no modules, neither the cache nor the listener is touched.
	 */
	private void fetchMusicListAsync(final SongListener listener){
		if(modules != null && modules.size() > 0){
			final AbstractMusicSource module = modules.get("getMusicListAsync");
			LocalLoader loader = new LocalLoader(mContext) {
				@Override
				public BaseResult createResult(boolean isWork, Status errorCode) {
					if(errorCode == Status.INVALID_SD){
						return new MusicList2();
					}else{
						return module.getSongs();
					}
				}
			};
			loader.loadAsync(new Callback() {
				@Override
				public void onResult(BaseResult baseObject) {
					MusicList2 musicList = (null == baseObject ? null : (MusicList2)baseObject);
					if(MusicList2.isResultOk(musicList)){
						musicCache.saveMusicList(mContext,musicList);
					}
					if(null != listener){
						listener.onSongsChanged(musicList);
					}
				}
			});
		}
	}
	
}
