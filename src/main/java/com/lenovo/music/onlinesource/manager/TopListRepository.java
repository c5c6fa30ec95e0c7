/*
 * Loads paged top-list songs by list type, trying a cache first and then the "BAIDU" top-list
 * module. The five-argument getTopList reads the cache on a background job and delivers a
 * successful SongList directly. On a miss it calls the network overload with isChangeCache true.
 * That overload wraps the listener so good results are cached under the same type, page number and
 * page size before being forwarded. A DataLoader then either asks the module to load or reports an
 * empty SongList holding the loader's error code.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.cache.TopListCache;
import com.lenovo.music.onlinesource.callback.TopListCallbacks;
import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.impl.TopListProvider;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.model.TopListDescriptionList2;
import com.lenovo.music.onlinesource.util.DataLoader;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TopListRepository extends ManagerBase implements TopListCallbacks {
	
	private static volatile TopListRepository instance = null;
	private TopListCache cache = null;
	/**
	 * Only "BAIDU" is ever stored here.
	 */
	private Map<String, TopListModule> modules = null;

	protected TopListRepository(Context appContext) throws ConfigurationException{
		context = appContext;
		// Runs before the cache is fetched. If it throws, the cache is never fetched and
		// getInstance returns null.
		initModules(context);
		cache = TopListCache.getInstance(context);
	}
	
	/**
	 * A lazy singleton built with double-checked locking. A swallowed ConfigurationException
	 * leaves instance null, so later calls try again.
	 */
	protected static TopListRepository getInstance(Context appContext){
		if(instance != null)
			return instance;

        synchronized (TopListRepository.class) {
        	if(instance == null){
            	try{
            		instance = new TopListRepository(appContext);
            	}catch(ConfigurationException ex){
            	}
            }
        }
        
        return instance;		
	}
	
	private boolean initModules(Context appContext) throws ConfigurationException{
		modules = new HashMap<String, TopListModule>();
		Set<String> sdks = SdkRegistry.getInstance(context).getSupportedSdks();
		if (sdks == null)
			throw new ConfigurationException("Not configured currectly! ");
		
		// Unsupported and unknown SDK names add nothing to the map.
		for(String sdk : sdks){
			if(sdk.equals("BAIDU")){
				TopListModule baiduModule = TopListProvider.getInstance(context);
				modules.put("BAIDU", baiduModule);
			}else if(sdk.equals("ATMD")){
				// no module for this SDK
			}else if(sdk.equals("LESERVER")){
				// no module for this SDK
			}
		}
		return true;
	}
	
	public void getTopList(final Context mContext, final String topListType, final int pageNo, final int pageSize,
			final TopListCallbacks.TopListLoadCallbacks listener) {
		
		if (cacheEnabled) {
			// Given to the cache along with the read. When it runs, it fetches from the network
			// with no listener, so only the cache is refreshed.
			Job2 job = new Job2() {
				@Override
				protected void execute() {
					getTopList(topListType, pageNo, pageSize, null, true);
				}
			};
			
			Job2 loadCacheJob = new Job2() {
				SongList result = null;
				@Override
				protected void execute() {
					result = cache.getTopList(context, topListType, pageNo, pageSize, job);
				}
				@Override
				protected void onFinished() {
					// For example, a miss for page 1 of size 50 calls getTopList(type, 1, 50,
					// listener, true), which stores a good result under (type, 1, 50) and then
					// forwards it.
					if (SongList.checkSuccess(result)) {
						listener.onGetTopList(result);
					} else {
						TopListRepository.this.getTopList(topListType, pageNo, pageSize, listener, true);
					}
				}
			};
			JobRunner.run(loadCacheJob);
		} else {
			// With caching off, results are forwarded but never stored.
			TopListRepository.this.getTopList(topListType, pageNo, pageSize, listener, false);
		}
	}

	public void getTopList(final String topListType, final int pageNo, final int pageSize, final TopListCallbacks.TopListLoadCallbacks listener,
			boolean isChangeCache) {
		TopListCallbacks.TopListLoadCallbacks mlistener = listener;
		if (isChangeCache) {
			mlistener = new TopListCallbacks.TopListLoadCallbacks() {
				@Override
				public void onGetTopList(SongList paramMusicList) {
					// Error results are forwarded but never overwrite cached data.
					if(SongList.checkSuccess(paramMusicList)){
						cache.setTopList(context, topListType, pageNo, pageSize, paramMusicList);						
					}
					// listener is null when this runs from the refresh job, and then only the
					// cache changes.
					if (listener != null) {
						listener.onGetTopList(paramMusicList);
					}
				}

				@Override
				public void onGetDescriptionList(TopListDescriptionList2 paramTopListDescriptionList) {
				}
			};
		} else if (listener == null) {
			// No cache is being filled and nobody would receive the result, so the load is
			// skipped.
			return;
		}
		
		if(modules != null && modules.containsKey("BAIDU")){
			final TopListProvider module = (TopListProvider)modules.get("BAIDU");
			if (module != null) {
				final TopListCallbacks.TopListLoadCallbacks callback = mlistener;
				DataLoader mWorkJob = new DataLoader() {
				@Override
				public BaseObject2 createResult(boolean isWork, int code) {
					SongList aTopList = null;
					if(isWork){
						module.getTopList(context, topListType, pageNo, pageSize, callback);
					}else{
						aTopList= new SongList();
						aTopList.setErrorCode(code);
						callback.onGetTopList(aTopList);
					}
					return aTopList;
					}
				};
				mWorkJob.load(context);
			}
		}
	}
}
