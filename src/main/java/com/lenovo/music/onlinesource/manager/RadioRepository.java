/*
 * Serves the radio list and paged public channels by pairing an optional cache with the radio
 * module for the "BAIDU" SDK. When cacheEnabled is set, each public getter reads the cache on a
 * background job and sends a successful cached result straight to the listener. On a miss it calls
 * its network overload with isChangeCache true, which wraps the listener so that successful
 * results are cached before they are forwarded. The singleton, its cache and its module map are
 * built once and shared by every caller.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.util.Logger;
import com.lenovo.music.onlinesource.callback.RadioCallbacks;
import com.lenovo.music.onlinesource.cache.RadioCache;
import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.impl.RadioImpl;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.Channel2;
import com.lenovo.music.onlinesource.model.RadioList2;
import com.lenovo.music.onlinesource.util.DataLoader;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RadioRepository extends ManagerBase implements RadioCallbacks{
	
	/**
	 * volatile, so the unlocked first check in getInstance sees a fully built object.
	 */
	private static volatile RadioRepository instance = null;
	private RadioCache cache = null;
	/**
	 * Keyed by SDK name. Only "BAIDU" is ever put here, so every request below does nothing when
	 * that SDK is not supported.
	 */
	private Map<String, RadioModule> modules = null;

	protected RadioRepository(Context appContext) throws ConfigurationException{
		context = appContext;
		cache = new RadioCache(context);
		// Throws ConfigurationException when no SDK set is available, and getInstance then leaves
		// the singleton unset.
		initModules(context);
	}
	
	/**
	 * Uses double-checked locking. A ConfigurationException from the constructor is dropped, so
	 * instance stays null, null is returned, and a later call tries again.
	 */
	protected static RadioRepository getInstance(Context appContext){
		if(instance != null)
			return instance;

        synchronized (RadioRepository.class) {
        	if(instance == null){
            	try{
            		instance = new RadioRepository(appContext);
            	}catch(ConfigurationException ex){
            	}
            }
        }
        
        return instance;		
	}
	
	private boolean initModules(Context appContext) throws ConfigurationException{
		modules = new HashMap<String, RadioModule>();
		// A null set aborts construction. An empty set only leaves the map empty.
		Set<String> sdks = SdkRegistry.getInstance(context).getSupportedSdks();
		if (sdks == null)
			throw new ConfigurationException("Not configured currectly! ");
		
		// Names other than "BAIDU" add nothing. "ATMD" and "LESERVER" are matched but get no
		// entry.
		for(String sdk : sdks){
			if(sdk.equals("BAIDU")){
				RadioModule baiduModule = RadioImpl.getInstance(context);
				modules.put("BAIDU", baiduModule);
			}else if(sdk.equals("ATMD")){
				// no module for this SDK
			}else if(sdk.equals("LESERVER")){
				// no module for this SDK
			}
		}
		// Always true, because failure is signalled only by the exception.
		return true;
	}
	
	public void getRadioList(final RadioCallbacks.RadioLoadCallbacks listener) {
		
		if (cacheEnabled) {
			 // Handed to the cache together with the read. When it runs, it loads from the network
			 // with no listener, so its only effect is refreshing the cache.
			 final Job2 job = new Job2() {
				@Override
				protected void execute() {
					getRadioList(null, true);
				}
			};
			 
			 Job2 loadCacheJob = new Job2() {
				RadioList2 result = null;
				@Override
				protected void execute() {
					result = cache.getRadioList(job);
				}
				@Override
				protected void onFinished() {
					// A cached hit goes straight to listener. A miss or failed read falls back to
					// a network load that also rewrites the cache.
					if (RadioList2.checkSuccess(result)) {
						listener.onGetRadioList(result);
					} else {
						RadioRepository.this.getRadioList(listener, true);
					}
				}
			};
			JobRunner.run(loadCacheJob);
		} else {
			// With caching off, the network result is forwarded but never stored.
			RadioRepository.this.getRadioList(listener, false);
		}
	}

	public void getRadioList(final RadioCallbacks.RadioLoadCallbacks listener,
			boolean isChangeCache) {
		RadioCallbacks.RadioLoadCallbacks mlistener = listener;
		if (isChangeCache) {
			mlistener = new RadioCallbacks.RadioLoadCallbacks() {

				@Override
				public void onGetArtistChannel(Channel2 paramChannel) {
				}

				@Override
				public void onGetPublicChannel(Channel2 paramChannel) {
				}

				@Override
				public void onGetRadioList(RadioList2 paramRadioList) {
					// Only results that pass checkSuccess are stored, so an error result reaches
					// the listener but cannot overwrite a good cached list.
					if(RadioList2.checkSuccess(paramRadioList)){
						cache.setRadioList(paramRadioList);						
					}
					// listener is null when this runs from the refresh job, and then only the
					// cache changes.
					if (listener != null) {
						listener.onGetRadioList(paramRadioList);
					}
					Logger.debug("devlog","------true mRadioList ="+paramRadioList);
				}
			};
		} else if (listener == null) {
			// With no cache to fill and nobody to deliver to, no request is made.
			return;
		}
		
		if(modules != null && modules.containsKey("BAIDU")){
			// The cast holds because initModules stores RadioImpl.getInstance under this key.
			final RadioImpl module = (RadioImpl) modules.get("BAIDU");
			final RadioCallbacks.RadioLoadCallbacks callback = mlistener;
			new DataLoader() {
				@Override
				public BaseObject2 createResult(boolean isWork, int code) {
					RadioList2 mRadioList = null;
					if (isWork) {
						module.getRadioList(callback);
					} else {
						mRadioList = new RadioList2();
						mRadioList.setErrorCode(code);
						callback.onGetRadioList(mRadioList);
					}
					return mRadioList;
				}
			}.load(context);
		}
	}

	/**
	 * This follows the same cache-then-network flow as getRadioList, keyed by channelId, pageSize
	 * and pageNo. Results arrive through onGetPublicChannel.
	 */
	public void getChannel(final long channelId, final int pageSize,
			final int pageNo, final RadioCallbacks.RadioLoadCallbacks listener) {
		if (cacheEnabled) {
			 final Job2 job = new Job2() {
				@Override
				protected void execute() {
					getChannel(channelId, pageSize, pageNo, null, true);
				}
			};
			 
			 Job2 loadCacheJob = new Job2() {
				Channel2 result = null;
				@Override
				protected void execute() {
					result = cache.getPublicChannel(channelId, pageSize, pageNo, job);
				}
				@Override
				protected void onFinished() {
					if (Channel2.checkSuccess(result)) {
						listener.onGetPublicChannel(result);
					} else {
						// For example, a miss for channel 7, page size 20, page 2 calls
						// getChannel(7, 20, 2, listener, true), so a good network result is stored
						// under the same (7, 20, 2) key before it reaches listener.
						RadioRepository.this.getChannel(channelId, pageSize ,pageNo ,listener, true);
					}
				}
			};
			JobRunner.run(loadCacheJob);
		} else {
			RadioRepository.this.getChannel(channelId, pageSize ,pageNo ,listener, false);
		}
	}

	public void getChannel(final long channelId, final int pageSize,
			final int pageNo, final RadioCallbacks.RadioLoadCallbacks listener,
			boolean isChangeCache) {
		RadioCallbacks.RadioLoadCallbacks mlistener = listener;
		if (isChangeCache) {
			mlistener = new RadioCallbacks.RadioLoadCallbacks() {

				@Override
				public void onGetArtistChannel(Channel2 paramChannel) {
				}

				@Override
				public void onGetPublicChannel(Channel2 paramChannel) {
					if(RadioList2.checkSuccess(paramChannel)){
						// Stored under the same channelId, pageSize and pageNo that the cache read
						// used.
						cache.setPublicChannel(channelId, pageSize, pageNo ,paramChannel);						
					}
					if (listener != null) {
						listener.onGetPublicChannel(paramChannel);
					}
					Logger.debug("devlog","------true mChannel ="+paramChannel);
				}

				@Override
				public void onGetRadioList(RadioList2 paramRadioList) {
				}
			};
		} else if (listener == null) {
			return;
		}
		
		if(modules != null && modules.containsKey("BAIDU")){
			final RadioImpl module = (RadioImpl) modules.get("BAIDU");
			final RadioCallbacks.RadioLoadCallbacks callback = mlistener;
			new DataLoader() {
				@Override
				public BaseObject2 createResult(boolean isWork, int code) {
					Channel2 mChannel = null;
					if (isWork) {
						// The module reports through callback's onGetPublicChannel, and null is
						// returned in this branch.
						module.getPublicChannel(channelId, pageSize, pageNo, callback);
					} else {
						// On failure, an empty Channel2 carrying code is sent through
						// onGetPublicChannel.
						mChannel = new Channel2();
						mChannel.setErrorCode(code);
						callback.onGetPublicChannel(mChannel);
					}
					return mChannel;
				}
			}.load(context);
		}
	}

}
