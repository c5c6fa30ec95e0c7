/*
 * Resolves a song by id into a playable Music2 for a given URL type and bitrate, optionally
 * through a cache. When caching is on, a background job reads the cache, and the network-backed
 * module is consulted only when the cached entry is not usable; usable network results are stored
 * back under the same id, URL type and bitrate. Modules are built once from the SDK registry
 * during construction. Only "BAIDU" yields a module, and getInstance returns null when the
 * registry has no SDK set.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.cache.MusicCache;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.callback.MusicCallbacks;
import com.lenovo.music.onlinesource.impl.MusicImpl;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.util.DataLoader;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MusicManager2 extends ManagerBase implements MusicCallbacks {
    private static final String TAG = "MusicManager";
    /**
     * Keyed by SDK name. It is filled in initModules during construction and read only by
     * fetchMusic.
     */
    private Map<String, MusicModule> modules = null;
    /**
     * Entries are keyed by the combination of musicId, urlType and bitrate.
     */
    private MusicCache cache;

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MusicManager2 instance = null;
    
    protected MusicManager2(Context context) throws ConfigurationException {
        this.context = context;
        cache = new MusicCache(this.context);
        // A ConfigurationException here leaves instance null in getInstance, so a later call
        // retries.
        initModules(this.context);
    }

    /**
     * Returns the shared instance, creating it on first use.
     * Returns null if the SDK configuration is missing.
     */
    public static MusicManager2 getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        
        synchronized(MusicManager2.class) {
            if (instance == null) {
                try {
                    instance = new MusicManager2(context);
                } catch (ConfigurationException e) {
                }
            } 
        }
        return instance;
    }

    private boolean initModules(Context context) throws ConfigurationException {
        modules = new HashMap<String, MusicModule>();
        Set<String> supportedSdks = SdkRegistry.getInstance(this.context).getSupportedSdks();
        // A null set means unconfigured. An empty set leaves modules empty, and fetchMusic then
        // does nothing.
        if (supportedSdks == null) {
            throw new ConfigurationException("Not configured currectly! ");
        }

        Iterator<String> iter = supportedSdks.iterator();
        while (iter.hasNext()) {
            String sdk = iter.next();
            if (sdk.equals("BAIDU")) {
                MusicImpl baiduModule = MusicImpl.getInstance(context);
                modules.put("BAIDU", baiduModule);
            } else if (sdk.equals("ATMD")) {
                // no module registered
            } else if (sdk.equals("LESERVER")) {
                // no module registered
            }
        }
        return true;
    }

    public void getMusicAsync(final long musicId, final int urlType, final String bitrate, final MusicLoadCallbacks listener) {
        
        // With the cache off, the caller's listener gets the module result directly and nothing is
        // cached.
        if (!cacheEnabled) {
            fetchMusic(musicId, urlType, bitrate, listener, false);
            return;
        }

        // Reloads from the source and updates the cache.
        final Job2 job = new Job2() {
            @Override
            protected void execute() {
                // Passes a null listener, so this refresh only updates the cache through the
                // wrapper built in fetchMusic.
                fetchMusic(musicId, urlType, bitrate, null, true);
            }
        };
        
        Job2 cacheJob = new Job2() {
            Music2 music;
            
            @Override
            protected void execute() {
                // The refresh job goes to the cache together with the key; whether and when it
                // runs is up to MusicCache.
                music = cache.getMusic(musicId, urlType, bitrate, job);
            }
            
            @Override
            protected void onFinished() {
                LogHelper.info("Job", "getMusicAsync isEffective1  = " + Music2.isEffective(music));
                // A cached Music2 that isEffective rejects, including null, falls through to a
                // network fetch that also refills the cache.
                if (Music2.isEffective(music)) {
                    listener.onGetMusic(music);
                } else {
                    fetchMusic(musicId, urlType, bitrate, listener, true);
                } 
            }
        };
        
        JobRunner.run(cacheJob);
    }

    public void fetchMusic(final long musicId, final int urlType, final String bitrate, final MusicLoadCallbacks listener, boolean isChangeCache) {
        MusicLoadCallbacks mListener = null;
        if (isChangeCache) {
            mListener = new MusicLoadCallbacks() {
                @Override
                public void onGetMusicBitrate(Music2 paramMusic) {
                    listener.onGetMusic(paramMusic);
                }

                @Override
                public void onGetMusic(Music2 paramMusic) {
                    LogHelper.info(TAG, "getMusicAsync isEffective2  = " + Music2.isEffective(paramMusic));
                    LogHelper.info(TAG, "getMusicAsync onGetMusicBitrate  paramMusic = " + paramMusic.toString());
                    // Only effective results are cached, but the caller still gets every result,
                    // including error objects.
                    if (Music2.isEffective(paramMusic)) {
                        cache.setMusic(musicId, urlType, bitrate, paramMusic);
                    }
                    if (listener != null) {
                        listener.onGetMusic(paramMusic);
                    }
                }
            };
        } else {
            // With no cache update and no listener, the result would reach nobody, so the fetch is
            // skipped.
            if (listener == null) {
                return;
            }
            mListener = listener;
        }
        
        // Without a registered "BAIDU" module the method returns and the listener is never called.
        if (modules != null && modules.containsKey("BAIDU")) {
            final MusicImpl module = (MusicImpl) modules.get("BAIDU");
            final MusicLoadCallbacks callback = mListener; 
            new DataLoader() {
                @Override
                public BaseObject2 createResult(boolean isWork, int errorCode) {
                    Music2 mMusic = null;
                    if (isWork) {
                        if (module != null) {
                            // The module answers asynchronously through callback, so createResult
                            // returns null on this branch.
                            module.getMusic(musicId, urlType, bitrate, callback);
                        }
                    } else {
                        // When DataLoader reports that the work cannot be done, an empty Music2
                        // carrying the error code is delivered so the caller still gets one
                        // answer. The caching wrapper stores it only if isEffective accepts it.
                        mMusic = new Music2();
                        mMusic.setErrorCode(errorCode);
                        callback.onGetMusic(mMusic);
                    }
                    return mMusic;
                }
            }.load(this.context);
        }
    }
}
