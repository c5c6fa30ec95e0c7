/*
 * Routes album requests to a registered source module, optionally answering from a local cache
 * first. The constructor runs initModules once, which builds the key-to-module map from the keys
 * SdkRegistry reports. When cacheEnabled is set, getNewAlbumList and getAlbum run a job through
 * JobRunner that reads the cache and either delivers the hit or calls the matching fetch method;
 * otherwise they fetch directly. The fetch methods can wrap the caller's listener so that accepted
 * results are written back to cacheManager. They then hand the request to a DataLoader, which
 * either starts the module's call or reports an error code through the same callback.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.callback.AlbumCallbacks;
import com.lenovo.music.onlinesource.cache.AlbumCache;
import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.impl.AlbumImpl;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.util.DataLoader;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MusicSourceManager extends ManagerBase implements AlbumCallbacks {

    /**
     * Shared instance published through double-checked locking in getInstance; volatile, so a
     * thread that sees it non-null also sees its constructed fields.
     */
    private static volatile MusicSourceManager instance = null;

    /**
     * Maps a source key to its module and is filled by initModules; the fetch methods do nothing
     * when the map lacks the key they look up.
     */
    private Map<String, AlbumModule> modules = null;

    /**
     * Read by the get methods and written by the caching wrappers that the fetch methods build.
     */
    private AlbumCache cacheManager;

    /**
     * The context must be assigned before the cache and initModules use it; a
     * ConfigurationException from initModules aborts construction.
     */
    protected MusicSourceManager(Context context) throws ConfigurationException {

        this.context = context;

        cacheManager = new AlbumCache(this.context);

        initModules(this.context);
    }

    /**
     * Once the instance exists, this returns without locking and ignores the context argument, so
     * the first successful caller's context is the one kept.
     */
    protected static MusicSourceManager getInstance(Context context) {

        if (instance != null) {
            return instance;
        }

        synchronized (MusicSourceManager.class) {

            if (instance == null) {

                // If the constructor throws, instance stays null, so this call returns null and
                // the next call tries to construct it again.
                try {
                    instance = new MusicSourceManager(context);
                } catch (ConfigurationException e) {

                }
            }

        }
        return instance;
    }

    private boolean initModules(Context context) throws ConfigurationException {

        modules = new HashMap<String, AlbumModule>();

        // Uses this.context rather than the parameter; both are the same object when the
        // constructor makes the call.
        SdkRegistry instance = SdkRegistry.getInstance(this.context);

        Set<String> supportedSdks = instance.getSupportedSdks();

        // Only a null set is rejected; an empty set passes and leaves modules empty, so every
        // later fetch does nothing.
        if (supportedSdks == null) {
            throw new ConfigurationException("Not configured currectly! ");
        }

        // A Set holds no duplicates, so each put runs at most once; of the three recognised keys,
        // only the first adds a module.
        for (String sdk : supportedSdks) {

            if (sdk.equals("BAIDU")) {
                AlbumModule impl = AlbumImpl.getInstance(this.context);

                modules.put("BAIDU", impl);
            }
            if (sdk.equals("ATMD")) {

            }
            if (sdk.equals("LESERVER")) {

            }

        }
        return true;
    }

    public void getNewAlbumList(Context context, final int limit, final AlbumLoadCallbacks listener) {
        if (cacheEnabled) {
            // Passed to the cache read along with the request. If it runs, it fetches with a null
            // listener and isChangeCache true, so its result only updates the cache and reaches no
            // caller.
            Job2 getJob = new Job2() {
                @Override
                protected void execute() {

                    fetchNewAlbumList(limit, null, true);
                }
            };

            Job2 dbJob = new Job2() {
                // Set by execute and read by onFinished, so execute must finish before onFinished
                // runs.
                private AlbumList2 albumList = null;

                @Override
                protected void execute() {

                    albumList = cacheManager.getNewAlbumList(MusicSourceManager.this.context, limit, getJob);
                }

                @Override
                protected void onFinished() {

                    // On a cache hit, the list goes out through onGetNewAlbumList, the same callback a
                    // fetched list uses. On a miss, it is fetched, cached, then delivered.
                    if (AlbumList2.checkSuccess(albumList)) {
                        listener.onGetNewAlbumList(albumList);
                    } else {
                        fetchNewAlbumList(limit, listener, true);
                    }
                }
            };
            JobRunner.run(dbJob);
        } else {
            // With caching off, the listener is used as is and nothing is written to the cache.
            fetchNewAlbumList(limit, listener, false);
        }
    }

    /**
     * isChangeCache chooses between wrapping the listener with a cache write and using it
     * directly; without the wrapper, a null listener leaves nobody to notify, so the call returns
     * before any load.
     */
    public void fetchNewAlbumList(final int limit, final AlbumLoadCallbacks listener, final boolean isChangeCache) {

        AlbumLoadCallbacks mlistener;
        if (isChangeCache) {
            mlistener = new AlbumLoadCallbacks() {
                @Override
                public void onGetAlbumList(AlbumList2 paramAlbumList) {

                }

                @Override
                public void onGetNewAlbumList(AlbumList2 paramAlbumList) {
                    // Only lists that checkSuccess accepts are stored, under the same limit the
                    // request used; a non-null listener is told in either case.
                    if (AlbumList2.checkSuccess(paramAlbumList)) {
                        cacheManager.setNewAlbumList(context, limit, paramAlbumList);
                    }
                    if (listener != null) {
                        listener.onGetNewAlbumList(paramAlbumList);
                    }
                }

                @Override
                public void onGetAlbum(Album2 paramAlbum) {

                }
            };
        } else {
            if (listener == null) {
                return;
            } else {
                mlistener = listener;
            }
        }

        // Without a module under this key, neither the module call nor the error callback happens,
        // so the listener is never called.
        if (modules != null && modules.containsKey("BAIDU")) {
            final AlbumImpl module = (AlbumImpl) modules.get("BAIDU");
            final AlbumLoadCallbacks callback = mlistener;
            new DataLoader() {
                @Override
                public BaseObject2 createResult(boolean isWork, int code) {
                    AlbumList2 mAlbumList = null;
                    if (isWork) {
                        module.getNewAlbumList(MusicSourceManager.this.context, limit, callback);
                    } else {
                        mAlbumList = new AlbumList2();
                        mAlbumList.setErrorCode(code);
                        callback.onGetNewAlbumList(mAlbumList);
                    }
                    return mAlbumList;
                }
            }.load(context);
        }
    }

    /**
     * Same flow as getNewAlbumList, but results go through onGetAlbum and are cached by albumId.
     */
    public void getAlbum(Context context, final long albumId, final AlbumLoadCallbacks listener) {
        if (cacheEnabled) {
            Job2 getJob = new Job2() {
                @Override
                protected void execute() {

                    fetchAlbum(albumId, null, true);
                }
            };

            Job2 dbJob = new Job2() {
                private Album2 album = null;

                @Override
                protected void execute() {

                    // getJob travels with the cache read as in getNewAlbumList; if it runs, it
                    // fetches with a null listener and only refreshes the cached entry for
                    // albumId.
                    album = cacheManager.getAlbum(MusicSourceManager.this.context, albumId, getJob);
                }

                @Override
                protected void onFinished() {

                    if (AlbumList2.checkSuccess(album)) {
                        listener.onGetAlbum(album);
                    } else {
                        fetchAlbum(albumId, listener, true);
                    }
                }
            };
            JobRunner.run(dbJob);
        } else {
            fetchAlbum(albumId, listener, false);
        }
    }

    /**
     * When isChangeCache is true, listener is wrapped so accepted albums are stored under albumId;
     * when it is false, listener is passed through unchanged.
     */
    public void fetchAlbum(final long albumId, final AlbumLoadCallbacks listener, final boolean isChangeCache) {

        AlbumLoadCallbacks mlistener;
        if (isChangeCache) {
            // listener may be null only when onGetAlbum is the sole callback reached. onGetAlbumList
            // and onGetNewAlbumList forward to it unchecked.
            mlistener = new AlbumLoadCallbacks() {
                @Override
                public void onGetAlbumList(AlbumList2 paramAlbumList) {
                    listener.onGetAlbumList(paramAlbumList);
                }

                @Override
                public void onGetNewAlbumList(AlbumList2 paramAlbumList) {
                    listener.onGetNewAlbumList(paramAlbumList);
                }

                @Override
                public void onGetAlbum(Album2 paramAlbum) {
                    if (AlbumList2.checkSuccess(paramAlbum)) {
                        cacheManager.setAlbum(context, albumId, paramAlbum);
                    }
                    if (listener != null) {
                        listener.onGetAlbum(paramAlbum);
                    }
                }
            };
        } else {
            mlistener = listener;
        }

        // Same guard as in fetchNewAlbumList: with no module under this key, no callback fires.
        if (modules != null && modules.containsKey("BAIDU")) {
            final AlbumImpl module = (AlbumImpl) modules.get("BAIDU");
            final AlbumLoadCallbacks callback = mlistener;
            new DataLoader() {
                @Override
                public BaseObject2 createResult(boolean isWork, int code) {
                    Album2 Album = null;
                    // When isWork is false, an Album2 carrying code is delivered through
                    // onGetAlbum. Through the wrapper, it is cached only if checkSuccess accepts
                    // it.
                    if (isWork) {
                        // The module reports through callback, so this branch returns null.
                        module.getAlbum(MusicSourceManager.this.context, albumId, callback);
                    } else {
                        Album = new Album2();
                        Album.setErrorCode(code);
                        callback.onGetAlbum(Album);
                    }
                    return Album;
                }
            }.load(context);
        }
    }
}
