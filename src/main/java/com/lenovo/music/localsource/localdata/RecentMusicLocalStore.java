/*
 * Serves the recently played song list cache-first, falling back to a song source module and
 * saving good results back to the cache. The constructor takes the recent-list cache from
 * MediaCacheRegistry. initialize then maps the two operation keys to a source type and builds the
 * matching modules. getRecents and getRecentlyMusicListAsync check the cache first.
 * fetchRecentMusicList and refreshRecentMusicListAsync ask the module's getRecents through
 * LocalLoader, synchronously or with a callback.
 */
package com.lenovo.music.localsource.localdata;

import android.content.Context;

import com.lenovo.music.localsource.common.MusicSourceRegistry;
import com.lenovo.music.localsource.base.LocalLoader;
import com.lenovo.music.localsource.exception.DataInitException;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.cache.managers.RecentlyCacheManager;
import com.lenovo.music.localsource.localdata.entity.BaseResult;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.source.AbstractSongSource;
import com.lenovo.music.localsource.localdata.source.mediastore.MediaStoreSongSource;
import com.lenovo.music.localsource.localdata.listener.DataSource;
import com.lenovo.music.localsource.localdata.listener.RecentSource;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecentMusicLocalStore extends LocalDataBase  implements RecentSource{
    private static final String TAG = RecentMusicLocalStore.class.getSimpleName();
    private RecentlyCacheManager dataStore;
    private Map<String, MusicSourceRegistry.SourceType> dbTypes;
    /**
     * Filled only for keys mapped to SYTEM, each with the shared MediaStoreSongSource. Both keys
     * always share one type, so this holds both keys or none.
     */
    private Map<String, AbstractSongSource> modules;
    private static volatile RecentMusicLocalStore instance;

    /**
     * Double-checked lazy singleton. If construction throws, instance stays null, so a later call
     * retries.
     */
    protected static  RecentMusicLocalStore getInstance(Context context){
        if (instance != null)
            return  instance;
        synchronized (RecentMusicLocalStore.class) {
            if (instance == null) {
                instance = new  RecentMusicLocalStore(context);
            }
        }   return  instance;

    }

    @Override
    public MusicList2 getRecents() {
        // A cache result that fails isResultOk triggers a synchronous fetch that saves to the
        // cache. A null result becomes an empty MusicList2, so this never returns null.
        MusicList2 recentMusicList = dataStore.loadRecentlyList(mContext,null);
        if (!MusicList2.isResultOk(recentMusicList)){
            recentMusicList = fetchRecentMusicList(true);
        }
        if (recentMusicList == null){
            recentMusicList = new MusicList2();
        }

        return recentMusicList;
    }

    public void getRecentlyMusicListAsync(RecentListener listener) {
        final RecentListener finalListener = listener;

        // execute only reads the cache. onFinished notifies with the cached list if it is OK, and
        // otherwise hands over to the source refresh.
        Job2 refreshJob = new Job2() {

            private MusicList2 musicList = null;

            @Override
            protected void execute() {
                musicList = dataStore.loadRecentlyList(mContext, null);
            }

            @Override
            protected void onFinished() {

                if (MusicList2.isResultOk(musicList)) {
                    if (finalListener != null) {
                        finalListener.onRecentsChanged(musicList);
                    }
                } else {
                    refreshRecentMusicListAsync(finalListener);
                }
            }
        };

        JobRunner.submit(refreshJob);
        // Registered in the inherited listeners collection after submitting the job. A null
        // listener is skipped here and gets no callback.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public MusicList2 loadRecentMusicList() {
        // Goes straight to the source, bypassing the cache both ways.
        return fetchRecentMusicList(false);
    }

    private  RecentMusicLocalStore(Context context){
        mContext = context;
        dataStore = MediaCacheRegistry.getInstance(mContext).getRecentlyCache();
        // Throws the unchecked DataInitException if the source registry lists no types. The
        // exception escapes through getInstance.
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
        modules = new HashMap<String, AbstractSongSource>();
        // Only SYTEM-typed keys get a module. A single non-SYTEM source leaves modules empty, and
        // every fetch then returns an empty list.
        Iterator<Map.Entry<String, MusicSourceRegistry.SourceType>> iterator = dbTypes.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MusicSourceRegistry.SourceType> entry = iterator.next();

            if (entry.getValue() == MusicSourceRegistry.SourceType.SYTEM) {
                AbstractSongSource module = MediaStoreSongSource.getInstance(mContext);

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

        // One source: both keys use it. More than one: both keys are pinned to SYTEM regardless of
        // which types are listed.
        if (supportDBTypes.size() == 1){

            dbTypes.put("getRecentlyMusicList",supportDBTypes.get(0));
            dbTypes.put("getRecentlyMusicListAsync",supportDBTypes.get(0));
        } else {

            dbTypes.put("getRecentlyMusicList",MusicSourceRegistry.SourceType.SYTEM);
            dbTypes.put("getRecentlyMusicListAsync",MusicSourceRegistry.SourceType.SYTEM);
        }

    }

    private void refreshRecentMusicListAsync(final RecentListener listener) {
        // Without modules this returns silently, so an async caller whose cache missed is never
        // notified.
        if (null == modules || modules.size() <= 0)
            return;
        final AbstractSongSource baseModule = modules.get("getRecentlyMusicListAsync");
        new LocalLoader(mContext) {
            @Override
            public BaseResult createResult(boolean isLocalApp,
                                           BaseResult.Status errorCode) {
                // INVALID_SD gives an empty list instead of a source query.
                return errorCode == BaseResult.Status.INVALID_SD ? new MusicList2()
                        : baseModule.getRecents();
            }
        }.loadAsync(new DataSource.Callback() {

            @Override
            public void onResult(BaseResult baseObject) {

                // The listener receives the result even when it is null or not OK. Only OK results
                // are written to the cache.
                final MusicList2 result = baseObject == null ? null : (MusicList2) baseObject;
                if (MusicList2.isResultOk(result)) {
                    //保存最近播放歌曲到数据缓存
                    dataStore.saveRecentlyList(mContext, result);
                }

                if (listener != null) {
                    listener.onRecentsChanged(result);
                }
            }
        });
    }

    private MusicList2 fetchRecentMusicList(boolean isCacheable) {
        MusicList2 result ;
        // Nothing to query, so an empty list comes back and the cache is not touched.
        if (null == modules || modules.size() <= 0) {
            result = new MusicList2();
        } else {
            final AbstractSongSource baseModule = modules.get("getRecentlyMusicList");
            //从数据源获取最近播放歌曲(同步方法)
            result = (MusicList2) new LocalLoader(mContext) {
                @Override
                public BaseResult createResult(boolean isLocalApp,
                                               BaseResult.Status errorCode) {
                    return errorCode == BaseResult.Status.INVALID_SD ? new MusicList2()
                            : baseModule.getRecents();
                }
            }.loadSync();
            // getRecents passes true here. loadRecentMusicList passes false, so its reads never
            // overwrite the cache.
            if (isCacheable && MusicList2.isResultOk(result)) {
                //保存最近播放歌曲到数据缓存
                dataStore.saveRecentlyList(mContext, result);
            }
        }

        return result;
    }

}
