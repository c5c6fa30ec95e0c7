/*
 * Warms the local music stores and the favorite-song cache in the background, then re-registers
 * the media change observers, and reports start and finish through InitListener. The manager is a
 * lazily created singleton. init submits one Job2 whose execute runs doInitData and whose
 * onFinished calls the listener's onFinish.
 */
package com.lenovo.music.localsource.init;

import android.content.Context;

import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.localsource.localdata.LocalStoreProvider;
import com.lenovo.music.localsource.localdata.cache.observers.MediaObserverManager;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;

/**
 * 本地初始化管理器.
 */

public class LocalInitManager {
    private static volatile LocalInitManager instance = null;
    private Context mContext;

    private LocalInitManager(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static LocalInitManager getInstance(Context context) {
        if(instance != null) {
            return instance;
        }
        synchronized (LocalInitManager.class) {
            if(instance == null){
                instance = new LocalInitManager(context);
            }
            return instance;
        }
    }

    /**
     * 初始化;该函数提供异步执行.
     */
    public void init(final InitListener initListener) {
        // Without a listener nothing runs at all: no job is submitted and no data is preloaded.
        if(initListener != null) {
            // onStart runs on the caller's thread before the job is submitted.
            initListener.onStart();
            Job2 job = new Job2() {
                @Override
                protected void execute() {
                    doInitData();
                }

                @Override
                protected void onFinished() {
                    super.onFinished();
                    initListener.onFinish();
                }
            };
            JobRunner.submit(job);
        }
    }

    /**
     * 初始化数据；处理耗时的逻辑.
     */
    private void doInitData() {

        // The start and end markers bracket the whole run in the log under the tag Data_Init.
        LogHelper.info("Data_Init", "\t[LInitManager.doInitData()] <----------------------Start>");

        // 1. 提前初始化数据
        LocalStoreProvider.getInstance(mContext).getSongStore().getSongs();
        // The returned lists are discarded; these calls are made only for their loading side
        // effect.
        LocalStoreProvider.getInstance(mContext).getRecentMusicStore().getRecents();
        LocalStoreProvider.getInstance(mContext).getPlaylistStore().getPlaylists();
        
        LocalStoreProvider.getInstance(mContext).getArtistStore().getArtists();
        
        LocalStoreProvider.getInstance(mContext).getAlbumStore().getAlbums();
        LocalStoreProvider.getInstance(mContext).getFolderStore().getFolders();

        // 2. 加载我喜欢的歌曲缓存
        FavoriteStore.loadCache(mContext);

        // 3. 注册数据库更新事件通知
        try {
            // A failure while unregistering is only printed; the finally block still registers, so
            // the observers end up registered even when unregister throws.
            MediaObserverManager.getInstance(mContext).unregisterObservers();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MediaObserverManager.getInstance(mContext).registerObservers();
        }
        LogHelper.info("Data_Init", "\t[LInitManager.doInitData()] <End------------------------>");

    }


    public interface InitListener {
        void onStart();

        void onFinish();
    }
}
