/*
 * A ContentObserver that, on each change notification, starts a Job2. The job reloads the album
 * list without the cache, compares it with the list the album store returns, and on a difference
 * writes a copy into the album cache manager. When the job finishes, it passes the fresh list to
 * every album listener of the store, but only if a difference was found. execute and onFinished
 * share state through the job's own fields.
 */
package com.lenovo.music.localsource.localdata.cache.observers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.music.localsource.localdata.LocalAlbumManager;
import com.lenovo.music.localsource.localdata.LocalStoreProvider;
import com.lenovo.music.localsource.localdata.entity.AlbumList2;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.listener.AlbumSource;
import com.lenovo.music.localsource.localdata.listener.DataSource.Listener;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

/**
 * Refreshes the cached album list on changes and notifies the album listeners.
 */

public class AlbumObserver extends BaseObserver {
    private static volatile AlbumObserver instance;

    /**
     * One observer per process; the first Context is kept. Its Handler always uses the main
     * Looper, so ContentObserver posts onChange to the main thread whichever thread calls this.
     */
    static protected AlbumObserver getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (AlbumObserver.class) {
            if (instance == null) {
                instance = new AlbumObserver(context, new Handler(Looper.getMainLooper()));
            }
        }
        return instance;
    }


    private AlbumObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        LogHelper.info(MediaObserverManager.TAG, "[LAlbumObserver.onChange()] <selfChange=" + selfChange + ">");

        Job2 job = new Job2() {
            // Written in execute and read in onFinished. dataChanged stays false when the lists
            // match, so no listener is told.
            boolean dataChanged = false;
            AlbumList2 albumList = null;

            @Override
            protected void execute() {
                LocalAlbumManager albumDs = LocalStoreProvider
                        .getInstance(context).getAlbumStore();
                albumList = albumDs.getAlbumListUncached();
                AlbumList2 storedAlbumList = albumDs.getAlbums();
                // Assigns and tests in one step: dataChanged becomes true only when isEqual finds
                // a difference. Equal lists end the job before the cache is touched.
                if (!(dataChanged = !MusicUtils.isEqual(albumList, storedAlbumList))) {
                    return;
                }
                // The cache receives albumList.copy(), while listeners later receive albumList
                // itself.
                MediaCacheRegistry.getInstance(context).getAlbumCache()
                        .saveAlbumList(context, albumList.copy());
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                LogHelper.info(MediaObserverManager.TAG, "[LAlbumObserver.onChange()] <dataChanged=" + dataChanged + ">");
                // albumList here is the uncached list read in execute.
                if (dataChanged) {
                    notifyAllListeners(albumList);
                }
            }
        };
        JobRunner.run(job);
    }

    /**
     * Each listener in the album store must be an AlbumSource.AlbumListener, or the cast throws
     * ClassCastException. Listeners are read from the store at notify time, and an empty list
     * returns after logging its size.
     */
    private void notifyAllListeners(AlbumList2 data) {
        List<Listener> allListeners = LocalStoreProvider.getInstance(context)
                .getAlbumStore().getListeners();

        LogHelper.info(MediaObserverManager.TAG, "[LAlbumObserver.notifyAllListener()] <allListeners.size()=" + allListeners.size() + ">");
        if (allListeners.size() <= 0) {
            return;
        }
        for (Listener obsever : allListeners) {
            ((AlbumSource.AlbumListener) obsever).onAlbumsChanged(data);
        }
    }


}
