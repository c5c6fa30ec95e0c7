/*
 * A ContentObserver that, when notified, runs a Job2 to rebuild the artist list from the uncached
 * source and compare it with the list from the artist store. Only on a difference does it save a
 * copy into the artist cache manager. After that it hands the fresh list to each artist listener
 * registered with the store. The job's fields carry the result from execute to onFinished.
 */
package com.lenovo.music.localsource.localdata.cache.observers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.music.localsource.localdata.LocalArtistManager;
import com.lenovo.music.localsource.localdata.LocalStoreProvider;
import com.lenovo.music.localsource.localdata.entity.ArtistList2;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.listener.ArtistSource;
import com.lenovo.music.localsource.localdata.listener.DataSource.Listener;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

/**
 * Refreshes the cached artist list on changes and notifies the artist listeners.
 */

public class ArtistObserver extends BaseObserver {
    private static volatile ArtistObserver instance;

    /**
     * Lazy singleton. Its Handler is always bound to the main Looper, and the Context from the
     * first call is kept.
     */
    static protected ArtistObserver getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (ArtistObserver.class) {
            if (instance == null) {
                instance = new ArtistObserver(context, new Handler(Looper.getMainLooper()));
            }
        }
        return instance;
    }


    private ArtistObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        LogHelper.info(MediaObserverManager.TAG, "[LArtistObserver.onChange()] <selfChange=" + selfChange + ">");

        Job2 job = new Job2() {
            // Default false means onFinished notifies nobody unless execute saw a difference.
            boolean dataChanged = false;
            ArtistList2 artistList = null;

            @Override
            protected void execute() {
                LocalArtistManager artistDs = LocalStoreProvider
                        .getInstance(context).getArtistStore();
                artistList = artistDs.getArtistListUncached();
                ArtistList2 storedArtistList = artistDs.getArtists();
                // dataChanged is set to the negation of isEqual and tested at once; matching lists
                // return before any cache write.
                if (!(dataChanged = !MusicUtils.isEqual(artistList, storedArtistList))) {
                    return;
                }
                // A copy goes into the cache; artistList itself goes to listeners in onFinished.
                MediaCacheRegistry.getInstance(context).getArtistCache()
                        .saveArtistList(context, artistList.copy());
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                LogHelper.info(MediaObserverManager.TAG, "[LArtistObserver.onChange()] <dataChanged=" + dataChanged + ">");
                // Notification waits for the job's finish step, after execute has set dataChanged
                // and artistList.
                if (dataChanged) {
                    notifyAllListeners(artistList);
                }
            }
        };
        JobRunner.run(job);
    }

    /**
     * Each registered listener is cast to ArtistSource.ArtistListener, so a listener of another
     * type throws ClassCastException. With no listeners it logs a size of 0 and returns.
     */
    private void notifyAllListeners(ArtistList2 data) {
        List<Listener> allListeners = LocalStoreProvider.getInstance(context)
                .getArtistStore().getListeners();

        LogHelper.info(MediaObserverManager.TAG, "[LArtistObserver.notifyAllListener()] <allListeners.size()=" + allListeners.size() + ">");
        if (allListeners.size() <= 0) {
            return;
        }
        for (Listener obsever : allListeners) {
            ((ArtistSource.ArtistListener) obsever).onArtistsChanged(data);
        }
    }


}
