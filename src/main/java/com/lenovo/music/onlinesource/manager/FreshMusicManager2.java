/*
 * Loads a list of new songs for a caller, optionally through a cache. When caching is on, a
 * background job reads the cache, and the network-backed module is used only when the cached list
 * is not usable; every usable network result is written back to the cache. Modules are built once,
 * during construction, from the SDK registry. Only the "BAIDU" entry maps to a module, so fetches
 * do nothing when the registry lacks it.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.cache.FreshMusicCache;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.callback.FreshMusicCallbacks;
import com.lenovo.music.onlinesource.impl.FreshMusicImpl;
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

public class FreshMusicManager2 extends ManagerBase implements FreshMusicCallbacks {
    private static final String TAG = "FreshMusicManager";
    /**
     * Keyed by SDK name. It is filled only in initModules during construction and read by
     * fetchFreshMusic.
     */
    private Map<String, FreshMusicModule> modules = null;
    private FreshMusicCache cache;

    /**
     * Volatile, so the unlocked fast-path read in getInstance sees a fully built instance
     * published under the class lock.
     */
    private static volatile FreshMusicManager2 instance = null;
    
    protected FreshMusicManager2(Context context) throws ConfigurationException {
        this.context = context;
        cache = new FreshMusicCache(context);
        // Throws ConfigurationException when the registry reports no SDK set. getInstance swallows
        // it and leaves instance null, so the next getInstance call tries construction again.
        initModules(context);
    }

    /**
     * Returns the shared instance, creating it on first use.
     * Returns null if the SDK configuration is missing.
     */
    protected static FreshMusicManager2 getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        
        synchronized(FreshMusicManager2.class) {
            if (instance == null) {
                try {
                    instance = new FreshMusicManager2(context);
                } catch (ConfigurationException e) {
                }
            } 
        }
        return instance;
    }

    private boolean initModules(Context context) throws ConfigurationException {
        modules = new HashMap<String, FreshMusicModule>();
        Set<String> supportedSdks = SdkRegistry.getInstance(context).getSupportedSdks();
        // Only a null set counts as unconfigured. An empty set passes and leaves modules empty, so
        // every later fetch does nothing.
        if (supportedSdks == null) {
            throw new ConfigurationException("Not configured currectly! ");
        }

        Iterator<String> iter = supportedSdks.iterator();
        while (iter.hasNext()) {
            String sdk = iter.next();
            // "ATMD" and "LESERVER" are recognised but add no module, and any other name is
            // silently ignored.
            if (sdk.equals("BAIDU")) {
                FreshMusicImpl baiduModule = FreshMusicImpl.getInstance(context);
                modules.put("BAIDU", baiduModule);
            } else if (sdk.equals("ATMD")) {
                // no module registered
            } else if (sdk.equals("LESERVER")) {
                // no module registered
            }
        }
        return true;
    }

    public void getFreshMusicListAsync(final Context context, final int limit, final FreshMusicCallbacks.FreshMusicLoadCallback listener) {
        
        // With the cache off, the caller's listener gets the module's result directly and nothing
        // is written to the cache.
        if (!cacheEnabled) {
            fetchFreshMusic(limit, listener, false);
            return;
        }

        // Reloads from the source and updates the cache.
        final Job2 job = new Job2() {
            @Override
            protected void execute() {
                // Passes a null listener, so a result from this refresh only updates the cache;
                // the caching wrapper in fetchFreshMusic tolerates the null.
                fetchFreshMusic(limit, null, true);
            }
        };
        
        Job2 cacheJob = new Job2() {
            SongList musicList;
            
            @Override
            protected void execute() {
                // The cache receives the refresh job along with the request; whether and when it
                // runs is up to FreshMusicCache.
                musicList = cache.getFreshMusicList(FreshMusicManager2.this.context, limit, job);
            }
            
            @Override
            protected void onFinished() {
                LogHelper.info("Job", "MusicList.isEffective(mMusicList) = " + SongList.isEffective(musicList));
                // onFinished runs after execute. A cached list that SongList.isEffective rejects,
                // including null, triggers a network fetch that also refills the cache. The
                // listener is called without a null check on either branch.
                if (SongList.isEffective(musicList)) {
                    listener.onGetFreshMusic(musicList);
                } else {
                    fetchFreshMusic(limit, listener, true);
                }
            }
        };
        
        JobRunner.run(cacheJob);
    }

    public void fetchFreshMusic(final int limit, final FreshMusicCallbacks.FreshMusicLoadCallback listener, boolean isChangeCache) {
        FreshMusicCallbacks.FreshMusicLoadCallback mListener = null;
        // With isChangeCache true, the caller's listener is wrapped so the result is cached first;
        // otherwise the caller's listener is used as is.
        if (isChangeCache) {
            mListener = new FreshMusicCallbacks.FreshMusicLoadCallback() {
                
                @Override
                public void onGetFreshMusic(SongList paramMusicList) {
                    LogHelper.info(TAG, "getFreshMusicListAsync onGetFreshMusic paramMusicList = " + paramMusicList.toString());
                    LogHelper.info(TAG, "getFreshMusicListAsync onGetFreshMusic MusicList.isEffective(paramMusicList) = " + SongList.isEffective(paramMusicList));
                    // Only effective lists reach the cache, but the caller's listener still
                    // receives every result, including error lists.
                    if (SongList.isEffective(paramMusicList)) {
                        cache.setFreshMusicList(context, limit, paramMusicList);
                    }
                    if (listener != null) {
                        listener.onGetFreshMusic(paramMusicList);
                    }
                }
            };
        } else {
            // Without a cache update and without a listener, nobody would see the result, so the
            // fetch is skipped entirely.
            if (listener == null) {
                return;
            }
            mListener = listener;
        }
        
        // If no "BAIDU" module was registered, the method returns without ever calling the
        // listener.
        if (modules != null && modules.containsKey("BAIDU")) {
            final FreshMusicImpl module = (FreshMusicImpl) modules.get("BAIDU");
            final FreshMusicCallbacks.FreshMusicLoadCallback callback = mListener; 
            new DataLoader() {
                @Override
                public BaseObject2 createResult(boolean isWork, int errorCode) {
                    SongList mMusicList = null;
                    if (isWork) {
                        if (module != null) {
                            // The module reports asynchronously through callback, so createResult
                            // returns null on this branch.
                            module.getFreshMusicList(context, limit, callback);
                        }
                    } else {
                        // When DataLoader reports that the work cannot be done, an empty SongList
                        // carrying the error code is delivered, so the caller still gets exactly
                        // one answer.
                        mMusicList = new SongList();
                        mMusicList.setErrorCode(errorCode);
                        callback.onGetFreshMusic(mMusicList);
                    }
                    return mMusicList;
                }
            }.load(context);
        }
    }
}
