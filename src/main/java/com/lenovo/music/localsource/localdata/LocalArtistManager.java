/*
 * Provides the artist list and each artist's tracks, checking ArtistCacheManager before querying a
 * source module and falling back to empty results when the SD card is not mounted. The singleton's
 * constructor asks MusicSourceRegistry for source types, lets initSupportTypes assign a type to
 * each of six operation keys, and fills baseModules with a MediaStoreArtistSource for each key
 * typed SYTEM. Each source query goes through an anonymous LocalLoader whose createResult chooses
 * between an empty list and the module's data based on the SD status; loadSync runs it in place
 * and loadAsync runs it on a Job2. Good list results are written back to the cache, except in
 * getArtistListUncached.
 */
package com.lenovo.music.localsource.localdata;

import android.content.Context;

import com.lenovo.music.localsource.base.LocalLoader;
import com.lenovo.music.localsource.common.MusicSourceRegistry;
import com.lenovo.music.localsource.common.MusicSourceRegistry.SourceType;
import com.lenovo.music.localsource.exception.DataInitException;
import com.lenovo.music.localsource.localdata.cache.managers.ArtistCacheManager;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.listener.ArtistSource;
import com.lenovo.music.localsource.localdata.listener.DataSource.Callback;
import com.lenovo.music.localsource.localdata.entity.ArtistList2;
import com.lenovo.music.localsource.localdata.entity.BaseResult;
import com.lenovo.music.localsource.localdata.entity.BaseResult.Status;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractArtistSource;
import com.lenovo.music.localsource.localdata.source.mediastore.MediaStoreArtistSource;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class LocalArtistManager extends LocalDataBase
        implements ArtistSource {


    /**
     * Log of tag.
     */
    private static final String TAG = LocalArtistManager.class.getSimpleName();

    /**
     * possible operation of the Data.
     */
    private Map<String, SourceType> supportTypes;

    /**
     * All types of data on the database of a map of storage.
     */
    private Map<String, AbstractArtistSource> baseModules;

    /**
     * LocalArtistManager Single.
     */
    private static volatile LocalArtistManager instance;

    /**
     * Buffer objects.
     */
    private ArtistCacheManager cacheStore;


    /**
     * Construction method of single example.
     */
    protected static LocalArtistManager getInstance(Context context) {

        // Reads the volatile field without locking; only the first creation takes the class lock,
        // and that call's context is the one kept.
        if (instance != null) {
            return instance;
        }

        synchronized (LocalArtistManager.class) {

            if (instance == null) {
                // If initModules throws DataInitException here, instance stays null and the next
                // call attempts construction again.
                instance = new LocalArtistManager(context);
            }

            return instance;
        }
    }


    @Override
    public ArtistList2 getArtists() {

        // Any cache result that fails isResultOk is replaced by a synchronous load, which also
        // writes a good result back to the cache.
        ArtistList2 artistList = cacheStore.loadArtistList(mContext, (Job2) null);

        if (!ArtistList2.isResultOk(artistList)) {
            artistList = loadArtistList(true);
        }

        // Guarantees a non-null return even when the loader produced null.
        if(artistList == null) {
            artistList = new ArtistList2();
        }
        return artistList;
    }

    /**
     * Reads the cache on a job and notifies the listener directly on a hit; on a miss it hands off
     * to loadArtistListAsync. In both cases the listener is also appended to listeners.
     */
    public void getArtistListAsync(final ArtistListener listener) {

        Job2 job2 = new Job2() {

            // Carries the cache result from this job's execute to its onFinished.
            private ArtistList2 artistList = null;

            @Override
            protected void execute() {
                artistList = cacheStore.loadArtistList(mContext, (Job2) null);
            }

            @Override
            protected void onFinished() {

                if (ArtistList2.isResultOk(artistList)) {
                    if (listener != null) {
                        listener.onArtistsChanged(artistList);
                    }
                } else {
                    // This branch also runs with a null listener; in that case it only refreshes
                    // the cache.
                    loadArtistListAsync(listener);
                }
            }

        };

        JobRunner.submit(job2);

        if (listener != null) {
            // No duplicate check, so repeated calls with the same listener add it again.
            listeners.add(listener);
        }
    }

    /**
     * Queries the module directly; the cache is neither read nor written.
     */
    public ArtistList2 getArtistListUncached() {
        return loadArtistList(false);
    }

    /**
     * An empty MusicList2 is returned when no module exists or the SD card is not mounted;
     * otherwise the result is the module's tracks for artistId.
     */
    @Override
    public MusicList2 getArtist(final long artistId) {
        MusicList2 result = null;

        if (baseModules == null || baseModules.size() <= 0) {
            result = new MusicList2();
        } else {


            // getArtistMusic is one of the six keys set by initSupportTypes; it has a value here
            // only if its type was SYTEM.
            final AbstractArtistSource baseModule = baseModules
                    .get("getArtistMusic");

            LocalLoader localLoader = new LocalLoader(mContext) {

                @Override
                public BaseResult createResult(boolean judge, Status errorCode) {
                    BaseResult musicList = null;

                    // The status comes from LocalLoader's SD check, which runs just before
                    // createResult.
                    if (errorCode == Status.INVALID_SD) {
                        musicList = new MusicList2();
                    } else {
                        musicList = baseModule.getArtist(artistId);
                    }

                    return musicList;
                }
            };

            // loadSync returns the value createResult produced, on the calling thread, so this
            // call blocks.
            result = (MusicList2) localLoader.loadSync();
        }

        return result;
    }

    /**
     * Returns without loading, and without ever calling the listener, when listener is null or
     * baseModules is empty.
     */
    public void getArtistMusicAsync(final long artistId, final ArtistListener listener) {
        if (listener != null && baseModules != null &&
                baseModules.size() > 0) {

            final AbstractArtistSource baseModule = baseModules
                    .get("getArtistMusicAsync");

            LocalLoader localLoader = new LocalLoader(mContext) {

                @Override
                public BaseResult createResult(boolean judge, Status errorCode) {
                    BaseResult musicList = null;

                    if (errorCode == Status.INVALID_SD) {
                        musicList = new MusicList2();
                    } else {
                        musicList = baseModule.getArtist(artistId);
                    }

                    return musicList;
                }
            };

            Callback callback = new Callback() {

                @Override
                public void onResult(BaseResult musicList) {
                    // Receives whatever createResult produced, which is an empty MusicList2 when
                    // the SD card is absent.
                    listener.onArtistChanged((MusicList2) musicList);
                }
            };

            localLoader.loadAsync(callback);
        }
    }


    /**
     * Constructor.
     */
    private LocalArtistManager(Context context) {
        // mContext is set first because initModules reads the registry through it.
        this.mContext = context;
        this.cacheStore = MediaCacheRegistry.getInstance(context).getArtistCache();
        initModules();
    }


    /**
     * Preparing the basic module.
     */
    private void initModules() throws DataInitException {
        //  step1: Get the SupportDBType
        List<SourceType> mSupportDBTypes = MusicSourceRegistry.getInstance(mContext).getSources();

        //  step2: Prepare the initialization of BaseModule List is not yet supported
        if (mSupportDBTypes == null || mSupportDBTypes.isEmpty()) {
            // An empty or null source list aborts construction, so no instance is created.
            throw new DataInitException("Init support db type failed.");
        }

        //  step3: Packaged to supportTypes, use when using to correspond to BaseModule key
        this.initSupportTypes(mSupportDBTypes);

        baseModules = new HashMap<String, AbstractArtistSource>();

        //  step4: according to the type correspond, respectively to fill the map
        Iterator<Entry<String, SourceType>> iterator = supportTypes.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, SourceType> m = iterator.next();
            AbstractArtistSource baseModule;

            // A LOCAL key adds nothing, so baseModules can hold fewer than six keys, or none.
            if (m.getValue() == SourceType.LOCAL) {

            } else if (m.getValue() == SourceType.SYTEM) {
                baseModule = MediaStoreArtistSource.getInstance(mContext);
                baseModules.put(m.getKey(), baseModule);
            }
        }
    }


    /**
     * According to the number of data base to initialize the interface.
     */
    private void initSupportTypes(List<SourceType> supportDBTypes) {

        // Example: [SYTEM, LOCAL] has two entries, so all six keys become SYTEM and baseModules
        // receives six entries, each from MediaStoreArtistSource.getInstance.
        supportTypes = new HashMap<String, SourceType>();

        // A single registered type, whatever it is, is used for all six keys.
        if (supportDBTypes.size() == 1) {

            supportTypes.put("getArtistList", supportDBTypes.get(0));
            supportTypes.put("getArtistListAsync", supportDBTypes.get(0));
            supportTypes.put("getArtist", supportDBTypes.get(0));
            supportTypes.put("getArtistAsync", supportDBTypes.get(0));
            supportTypes.put("getArtistMusic", supportDBTypes.get(0));
            supportTypes.put("getArtistMusicAsync", supportDBTypes.get(0));


        } else {

            supportTypes.put("getArtistList", SourceType.SYTEM);
            supportTypes.put("getArtistListAsync", SourceType.SYTEM);
            supportTypes.put("getArtist", SourceType.SYTEM);
            supportTypes.put("getArtistAsync", SourceType.SYTEM);
            supportTypes.put("getArtistMusic", SourceType.SYTEM);
            supportTypes.put("getArtistMusicAsync", SourceType.SYTEM);

        }
    }


    /**
     * 异步获取Artist List
     *
     * @param listener
     */
    private void loadArtistListAsync(final ArtistListener listener) {

        // With no modules this returns silently and the listener never hears back.
        if (baseModules != null && baseModules.size() > 0) {

            // modules
            final AbstractArtistSource baseModule = baseModules
                    .get("getArtistListAsync");

            LocalLoader localLoader = new LocalLoader(mContext) {

                @Override
                public BaseResult createResult(boolean judge, Status errorCode) {
                    BaseResult artistList = null;

                    if (errorCode == Status.INVALID_SD) {
                        // A not-mounted card gives an empty list rather than a failure.
                        artistList = new ArtistList2();
                    } else {
                        artistList = baseModule.getArtists();
                    }
                    return artistList;
                }

            };

            // callback
            Callback cb = new Callback() {

                @Override
                public void onResult(BaseResult artistList) {
                    // The argument is passed on unchanged; a null or not-OK list is never cached
                    // but is still delivered to the listener.
                    if (artistList == null) {
                        artistList = null;
                    } else {
                        artistList = (ArtistList2) artistList;
                    }

                    // prior to data acquisition
                    if (ArtistList2.isResultOk((ArtistList2) artistList)) {
                        // Only results that pass isResultOk reach the cache, so a failed load
                        // leaves the previous cached list in place.
                        cacheStore.saveArtistList(mContext, (ArtistList2) artistList);

                    }
                    // Callback//
                    if (listener != null) {
                        listener.onArtistsChanged((ArtistList2) artistList);
                    }
                }
            };

            // loading
            localLoader.loadAsync(cb);
        }
    }

    /**
     * sync load ArtistList.
     * @param ischaced 是否保存到Cache
     * @return
     */
    private ArtistList2 loadArtistList(boolean ischaced) {

        // Reads no cache, whatever the flag; ischaced decides only whether a good result is saved
        // afterwards.
        ArtistList2 result = null;

        if (baseModules == null || baseModules.size() <= 0) {
            // With no modules the result is a fresh ArtistList2 and nothing is cached.
            result = new ArtistList2();
        } else {
            final AbstractArtistSource baseModule = baseModules
                    .get("getArtistList");

            LocalLoader localLoader = new LocalLoader(mContext) {

                @Override
                public BaseResult createResult(boolean judge, Status errorCode) {
                    BaseResult artistList = null;

                    if (errorCode == Status.INVALID_SD) {
                        artistList = new ArtistList2();
                    } else {
                        artistList = baseModule.getArtists();
                    }

                    return artistList;
                }
            };

            result = (ArtistList2) localLoader.loadSync();

            // getArtists passes true, so a good list is saved; getArtistListUncached passes false,
            // so nothing is saved.
            if (ischaced && ArtistList2.isResultOk(result)) {
                cacheStore.saveArtistList(mContext, result);
            }
        }

        // This is null if the module's getArtists returned null; getArtists replaces that with an
        // empty list, but getArtistListUncached passes it through.
        return result;
    }


}
