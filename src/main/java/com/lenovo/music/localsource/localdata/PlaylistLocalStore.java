/*
 * Serves the playlist list cache-first, falling back to a playlist source module and saving good
 * results back to the cache. The constructor takes the playlist cache from MediaCacheRegistry.
 * initialize then maps each operation key to a source type and builds the matching modules.
 * getPlaylists and getPlaylistListAsync check the cache first. fetchPlaylistList and
 * refreshPlaylistListAsync call the module through LocalLoader, synchronously or with a callback.
 */
package com.lenovo.music.localsource.localdata;

import android.content.Context;

import com.lenovo.music.localsource.common.MusicSourceRegistry;
import com.lenovo.music.localsource.base.LocalLoader;
import com.lenovo.music.localsource.exception.DataInitException;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.cache.managers.PlaylistCacheManager;
import com.lenovo.music.localsource.localdata.entity.BaseResult;
import com.lenovo.music.localsource.localdata.entity.PlaylistList;
import com.lenovo.music.localsource.localdata.source.AbstractPlaylistSource;
import com.lenovo.music.localsource.localdata.source.mediastore.MediaStorePlaylistSource;
import com.lenovo.music.localsource.localdata.listener.DataSource;
import com.lenovo.music.localsource.localdata.listener.PlaylistSource;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlaylistLocalStore extends LocalDataBase implements PlaylistSource{
    private static final String TAG = PlaylistLocalStore.class.getSimpleName();

    private PlaylistCacheManager dataStore;
    private Map<String, MusicSourceRegistry.SourceType> dbTypes;
    /**
     * Holds only keys whose type is SYTEM. If the one configured source is something else, this
     * stays empty, and fetches then yield empty lists.
     */
    private Map<String, AbstractPlaylistSource> modules;
    private static volatile PlaylistLocalStore instance;

    /**
     * Same double-checked singleton as the provider. If the constructor throws, instance stays
     * null, so the next call tries again.
     */
    protected static  PlaylistLocalStore getInstance(Context context){
        if (instance != null)
            return  instance;
        synchronized (PlaylistLocalStore.class) {
            if (instance == null) {
                instance = new  PlaylistLocalStore(context);
            }
        }   return  instance;

    }

    @Override
    public PlaylistList getPlaylists() {
        // A cache result that fails isResultOk leads to a synchronous fetch that also saves to the
        // cache. The final null check means callers never get null.
        PlaylistList mPlaylistList = dataStore.loadPlaylist(mContext, null);
        if (!PlaylistList.isResultOk(mPlaylistList)){
            mPlaylistList = fetchPlaylistList(true);
        }
        if (mPlaylistList == null){
            mPlaylistList = new PlaylistList();
        }

        return mPlaylistList;
    }

    public void getPlaylistListAsync(PlaylistListener listener) {
        final PlaylistListener finalListener = listener;
        // The job's execute step only reads the cache. onFinished then either hands the cached
        // list to the listener, or starts the source refresh, which caches and notifies by itself.
        Job2 refreshJob = new Job2() {

            private PlaylistList playlists = null;

            @Override
            protected void execute() {
                playlists = dataStore.loadPlaylist(mContext, null);
                // 获取播放列表数据
            }

            @Override
            protected void onFinished() {
                if (PlaylistList.isResultOk(playlists)) {
                    // 执行成功，通知刷新数据
                    if (finalListener != null) {
                        finalListener.onPlaylistsChanged(playlists);
                    }
                } else {
                    // 通过异步接口获取播放列表
                    refreshPlaylistListAsync(finalListener);
                }
            }
        };

        JobRunner.submit(refreshJob);
        // The listener is also kept in the inherited listeners collection after the job is
        // submitted. A null listener is just skipped.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public PlaylistList loadPlaylistList() {
        // Reads straight from the source and neither checks nor saves the cache.
        return fetchPlaylistList(false);
    }

    private  PlaylistLocalStore(Context context){
        // Stored as given. When reached through LocalStoreProvider, this is already the
        // application context.
        mContext = context;
        dataStore = MediaCacheRegistry.getInstance(mContext).getPlaylistCache();
        // initialize may throw DataInitException. This constructor declares no checked exception,
        // so that type must be unchecked, and it escapes through getInstance.
        initialize();
    }

    private void initialize() throws DataInitException{
        List<MusicSourceRegistry.SourceType> mSupportDBTypes = MusicSourceRegistry.getInstance(mContext).getSources();
        if (mSupportDBTypes == null || mSupportDBTypes.isEmpty()) {
            throw new DataInitException("Init support db type failed.");
        }

        //Init method corresponds with data source.
        initDbTypes(mSupportDBTypes);

        //Init data source module
        modules = new HashMap<String, AbstractPlaylistSource>();
        // Every key gets the same type (see initDbTypes), so modules ends up with either all six
        // keys or none. That is why the later modules.get calls return non-null once the size
        // check passes.
        Iterator<Map.Entry<String, MusicSourceRegistry.SourceType>> iterator = dbTypes.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MusicSourceRegistry.SourceType> entry = iterator.next();

            if (entry.getValue() == MusicSourceRegistry.SourceType.SYTEM) {
                AbstractPlaylistSource module = MediaStorePlaylistSource.getInstance(mContext);

                modules.put(entry.getKey(), module);
            }
        }
    }

    /**
     * Initialize method name corresponds with data source.
     * @param supportDBTypes Support data source
     */
    private void initDbTypes(List<MusicSourceRegistry.SourceType> supportDBTypes) {
        //Initial member value
        dbTypes = new HashMap<String, MusicSourceRegistry.SourceType>();

        // With one source, every operation uses it. With several, every operation is pinned to
        // SYTEM; for example, two configured types still map all six keys to SYTEM.
        if (supportDBTypes.size() == 1){
            dbTypes.put("getPlaylistList",supportDBTypes.get(0));
            dbTypes.put("getPlaylistListAsync",supportDBTypes.get(0));
            dbTypes.put("getPlaylist",supportDBTypes.get(0));
            dbTypes.put("getPlaylistAsync",supportDBTypes.get(0));
            dbTypes.put("getPlaylistMusic",supportDBTypes.get(0));
            dbTypes.put("getPlaylistMusicAsync",supportDBTypes.get(0));

        } else {
            dbTypes.put("getPlaylistList",MusicSourceRegistry.SourceType.SYTEM);
            dbTypes.put("getPlaylistListAsync",MusicSourceRegistry.SourceType.SYTEM);
            dbTypes.put("getPlaylist",MusicSourceRegistry.SourceType.SYTEM);
            dbTypes.put("getPlaylistAsync",MusicSourceRegistry.SourceType.SYTEM);
            dbTypes.put("getPlaylistMusic",MusicSourceRegistry.SourceType.SYTEM);
            dbTypes.put("getPlaylistMusicAsync",MusicSourceRegistry.SourceType.SYTEM);
        }
    }

    private void refreshPlaylistListAsync(final PlaylistListener listener) {
        // With no module, the method returns without calling the listener, so an async caller
        // whose cache missed gets no callback.
        if (null == modules || modules.size() <= 0)
            return;
        final AbstractPlaylistSource baseModule = modules.get("getPlaylistListAsync");
        new LocalLoader(mContext) {
            @Override
            public BaseResult createResult(boolean isLocalApp,
                                           BaseResult.Status errorCode) {
                // An INVALID_SD status gives an empty list instead of querying the module.
                return errorCode == BaseResult.Status.INVALID_SD ? new PlaylistList()
                        : baseModule.getPlaylists();
            }
        }.loadAsync(new DataSource.Callback() {

            @Override
            public void onResult(BaseResult baseObject) {

                // The listener is told even when the result is null or not OK. Only OK results are
                // cached.
                final PlaylistList result = baseObject == null ? null : (PlaylistList) baseObject;
                if (PlaylistList.isResultOk(result)) {
                    //保存播放列表到数据缓存
                    dataStore.savePlaylist(mContext, result);
                }

                if (listener != null) {
                    listener.onPlaylistsChanged(result);
                }
            }
        });
    }

    private PlaylistList fetchPlaylistList(boolean isCacheable) {
        PlaylistList result ;
        // With no source to query, an empty list is returned and nothing is cached.
        if (null == modules || modules.size() <= 0) {
            result = new PlaylistList();
        } else {
            final AbstractPlaylistSource baseModule = modules.get("getPlaylistList");
            //从数据源获取播放列表(同步方法)
            result = (PlaylistList) new LocalLoader(mContext) {
                @Override
                public BaseResult createResult(boolean isLocalApp,
                                               BaseResult.Status errorCode) {
                    return errorCode == BaseResult.Status.INVALID_SD ? new PlaylistList()
                            : baseModule.getPlaylists();
                }
            }.loadSync();
            // Only getPlaylists asks for caching. loadPlaylistList passes false, so a direct load
            // leaves the cache untouched.
            if (isCacheable && PlaylistList.isResultOk(result)) {
                //保存播放列表到数据缓存
                dataStore.savePlaylist(mContext, result);
            }
        }

        return result;
    }

}
