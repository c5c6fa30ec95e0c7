/*
 * A ContentObserver that refreshes the cached song list whenever it is notified. A Job2 reads the
 * music list without the cache and compares it with the song store's list. Only when they differ
 * does it save a copy through the music cache manager, and then, in the job's finish step, it
 * passes the new list to every song listener in the store. dataChanged and musicList carry the
 * outcome from execute to onFinished.
 */
package com.lenovo.music.localsource.localdata.cache.observers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.music.localsource.localdata.LocalStoreProvider;
import com.lenovo.music.localsource.localdata.MusicDataManager;
import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.listener.DataSource.Listener;
import com.lenovo.music.localsource.localdata.listener.SongSource;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

/**
 * Refreshes the cached music list on changes and notifies the song listeners.
 */

public class MusicObserver extends BaseObserver {
    private static volatile MusicObserver instance;

    /**
     * One observer per process, built lazily. Its Handler always targets the main Looper, and the
     * first Context passed in is kept.
     */
    static protected MusicObserver getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (MusicObserver.class) {
            if (instance == null) {
                instance = new MusicObserver(context, new Handler(Looper.getMainLooper()));
            }
        }
        return instance;
    }


    private MusicObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        LogHelper.info(MediaObserverManager.TAG, "[LMusicObserver.onChanged()] <selfChange=" + selfChange + ">");

        Job2 job = new Job2() {
            // dataChanged stays false for equal lists, which suppresses notification in
            // onFinished.
            boolean dataChanged = false;
            MusicList2 musicList = null;

            @Override
            protected void execute() {
                MusicDataManager musicDs = LocalStoreProvider
                        .getInstance(context).getSongStore();
                musicList = musicDs.getMusicListUncached();
                MusicList2 storedMusicList = musicDs.getSongs();
                // Assignment inside the test: dataChanged is set to the inverse of isEqual and
                // checked at once. A match returns without writing the cache.
                if (!(dataChanged = !MusicUtils.isEqual(musicList, storedMusicList))) {
                    return;
                }
                // musicList.copy() is cached; listeners later get musicList itself.
                MediaCacheRegistry.getInstance(context).getMusicCache()
                        .saveMusicList(context, musicList.copy());
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                LogHelper.info(MediaObserverManager.TAG, "[LMusicObserver.onChanged()] <dataChanged=" + dataChanged + ">");
                // Listeners hear about a change only after the job finishes, and only if execute
                // found one.
                if (dataChanged) {
                    notifyAllListeners(musicList);
                }
            }
        };
        JobRunner.run(job);
    }

    /**
     * Every listener registered with getSongStore() must be a SongSource.SongListener, or the
     * cast throws ClassCastException. An empty list returns at once.
     */
    private void notifyAllListeners(MusicList2 data) {
        // The listener list is read from the song store at the moment of notification, so it
        // reflects registrations made while the job ran.
        List<Listener> allListeners = LocalStoreProvider.getInstance(context)
                .getSongStore().getListeners();

        LogHelper.info(MediaObserverManager.TAG, "[LMusicObserver.notifyAllListener()] <allListeners.size()=" + allListeners.size() + ">");
        if (allListeners.size() <= 0) {
            return;
        }
        for (Listener obsever : allListeners) {
            ((SongSource.SongListener) obsever).onSongsChanged(data);
        }
    }


}
