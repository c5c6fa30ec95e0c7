/*
 * Loads paged topic lists and single topics by name, trying a cache first and then the "BAIDU"
 * topic module. Each getter that takes a Context reads the cache on a background job and delivers
 * a successful result directly. On a miss it calls its network overload with isChangeCache true.
 * That overload wraps the listener so good results are cached under the request's key before being
 * forwarded. A DataLoader then either has the module load or reports an empty result holding the
 * loader's error code. The singleton, cache and module map are shared by all callers.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.cache.TopicCache;
import com.lenovo.music.onlinesource.callback.TopicCallbacks;
import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.impl.TopicProvider;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;
import com.lenovo.music.onlinesource.util.DataLoader;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TopicRepository extends ManagerBase implements TopicCallbacks{
	
	private static volatile TopicRepository instance = null;
	private TopicCache cache = null;
	/**
	 * Only "BAIDU" is ever stored here.
	 */
	private Map<String, TopicModule> modules = null ;
	
	protected TopicRepository(Context appContext) throws ConfigurationException{
		context = appContext;
		// Runs before the cache is fetched, so a ConfigurationException stops construction before
		// any cache is obtained.
		initModules(context);
		cache = TopicCache.getInstance(context);
	}
	
	/**
	 * Uses double-checked locking. A swallowed ConfigurationException leaves instance null, so
	 * null is returned and a later call tries again.
	 */
	protected static TopicRepository getInstance(Context appContext){
		if(instance != null)
			return instance;

        synchronized (TopicRepository.class) {
        	if(instance == null){
            	try{
            		instance = new TopicRepository(appContext);
            	}catch(ConfigurationException ex){
            	}
            }
        }
        
        return instance;		
	}
	
	private boolean initModules(Context appContext) throws ConfigurationException{
		modules = new HashMap<String, TopicModule>();
		// A null set throws and aborts construction. An empty set leaves every request a no-op.
		Set<String> sdks = SdkRegistry.getInstance(context).getSupportedSdks();
		if (sdks == null)
			throw new ConfigurationException("Not configured currectly! ");
		
		// Only "BAIDU" yields a module, and other names add nothing.
		for(String sdk : sdks){
			if(sdk.equals("BAIDU")){
				TopicModule baiduModule = TopicProvider.getInstance(context);
				modules.put("BAIDU", baiduModule);
			}else if(sdk.equals("ATMD")){
				// no module for this SDK
			}else if(sdk.equals("LESERVER")){
				// no module for this SDK
			}
		}
		return true;
	}
	
	public void getTopicList(final Context mContext, final int pageNo, final int pageSize,
			final TopicCallbacks.TopicLoadCallbacks listener) {
		
		if (cacheEnabled) {
			// Passed to the cache with the read. When it runs, it loads from the network with no
			// listener, so only the cache is refreshed.
			Job2 job = new Job2() {
				@Override
				protected void execute() {
					getTopicList(pageNo, pageSize, null, true);
				}
			};
			
			Job2 loadCacheJob = new Job2() {
				TopicList2 result = null;
				@Override
				protected void execute() {
					result = cache.getTopicList(context, pageNo, pageSize, job);
				}
				@Override
				protected void onFinished() {
					// A hit goes straight to listener. A miss falls back to a network load that
					// rewrites the cache under the same pageNo and pageSize.
					if (BaseObject2.checkSuccess(result)) {
						listener.onGetTopicList(result);
					} else {
						TopicRepository.this.getTopicList(pageNo, pageSize, listener, true);
					}
				}
			};
			JobRunner.run(loadCacheJob);
		} else {
			// With caching off, results are forwarded but never stored.
			TopicRepository.this.getTopicList(pageNo, pageSize, listener, false);
		}
		
	}

	public void getTopicList(final int pageNo, final int pageSize, final TopicCallbacks.TopicLoadCallbacks listener, boolean isChangeCache) {
		TopicCallbacks.TopicLoadCallbacks mlistener = listener;
		if (isChangeCache) {
			mlistener = new TopicCallbacks.TopicLoadCallbacks() {
				@Override
				public void onGetTopicList(TopicList2 paramTopicList) {
					// Only successful lists are stored, so an error result cannot replace good
					// cached data.
					if(TopicList2.checkSuccess(paramTopicList)){
						cache.setTopicList(context, pageNo, pageSize, paramTopicList);						
					}
					// listener is null when this runs from the refresh job, and then only the
					// cache changes.
					if (listener != null) {
						listener.onGetTopicList(paramTopicList);
					}
				}
				@Override
				public void onGetTopic(Topic2 paramTopic) {
					
				}
			};
		} else if (listener == null) {
			// No cache is being filled and nobody would receive the result, so no request is made.
			return;
		}
		
		if(modules != null && modules.containsKey("BAIDU")){
			final TopicProvider module = (TopicProvider)modules.get("BAIDU");
			if (module != null) {
				final TopicCallbacks.TopicLoadCallbacks callback = mlistener;
				DataLoader mWorkJob = new DataLoader() {
					@Override
					public BaseObject2 createResult(boolean isWork, int code) {
						TopicList2 aTopicList = null;
						// When isWork is true, the module reports through callback and null is
						// returned.
						if(isWork){
							module.getTopicList(context, pageNo, pageSize, callback);
						}else{
							// On failure, an empty TopicList2 carrying code is delivered through
							// onGetTopicList.
							aTopicList = new TopicList2();
							aTopicList.setErrorCode(code);
							callback.onGetTopicList(aTopicList);
						}
						return aTopicList;
					}
				};
				mWorkJob.load(context);
			}
		}
	}

	/**
	 * This uses the same cache-then-network flow as getTopicList, keyed by topicName. Results
	 * arrive through onGetTopic.
	 */
	public void getTopic(final Context mContext, final String topicName, final TopicCallbacks.TopicLoadCallbacks listener) {
		
		if (cacheEnabled) {
			Job2 job = new Job2() {
				@Override
				protected void execute() {
					// Refreshes the cached topic for topicName with no listener.
					getTopic(topicName, null, true);
				}
			};
			
			Job2 loadCacheJob = new Job2() {
				Topic2 result = null;
				@Override
				protected void execute() {
					result = cache.getTopic(context, topicName, job);
				}
				@Override
				protected void onFinished() {
					if (Topic2.checkSuccess(result)) {
						listener.onGetTopic(result);
					} else {
						// For example, a miss for topic name N calls getTopic(N, listener, true),
						// so a good result is stored under N before it reaches listener.
						TopicRepository.this.getTopic(topicName, listener, true);
					}
				}
			};
			JobRunner.run(loadCacheJob);
		} else {
			TopicRepository.this.getTopic(topicName, listener, false);
		}
	}

	public void getTopic(final String topicName, final TopicCallbacks.TopicLoadCallbacks listener, boolean isChangeCache) {
		TopicCallbacks.TopicLoadCallbacks mlistener = listener;
		if (isChangeCache) {
			mlistener = new TopicCallbacks.TopicLoadCallbacks() {
				@Override
				public void onGetTopicList(TopicList2 paramTopicList) {
				}
				@Override
				public void onGetTopic(Topic2 paramTopic) {
					// Only successful topics are cached under topicName. Failures are just
					// forwarded.
					if(Topic2.checkSuccess(paramTopic)){
						cache.setTopic(context, topicName, paramTopic);						
					}
					if (listener != null) {
						listener.onGetTopic(paramTopic);
					}
				}
			};
		}
		
		// When the "BAIDU" module is missing, nothing is delivered.
		if(modules != null && modules.containsKey("BAIDU")){
			final TopicProvider module = (TopicProvider)modules.get("BAIDU");
			if (module != null) {
				final TopicCallbacks.TopicLoadCallbacks callback = mlistener;
				DataLoader mWorkJob = new DataLoader() {
					@Override
					public BaseObject2 createResult(boolean isWork, int code) {
						Topic2 mTopic = null;
						if(isWork){
							// The module reports through callback's onGetTopic, and null is
							// returned in this branch.
							module.getTopic(context, topicName, callback);
						}else{
							// On failure, an empty Topic2 carrying code is reported through
							// onGetTopic.
							mTopic = new Topic2();
							mTopic.setErrorCode(code);
							callback.onGetTopic(mTopic);
						}
						return mTopic;
					}
				};
				mWorkJob.load(context);
			}
		}
	}
	
}
