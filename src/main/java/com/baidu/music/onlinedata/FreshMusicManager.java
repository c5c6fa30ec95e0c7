/*
 * A singleton that fetches the newly arrived songs. The sync method sends the limit and returns
 * what DataAcquirer yields. The async method runs the same fetch as a Job on DataRequestThreadPool
 * and passes the list to the listener in onPostRun.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import com.baidu.music.model.MusicList;

import java.util.HashMap;

/**
 * Newly arrived songs (新歌速递), newest first.
 */
public class FreshMusicManager {

    private static FreshMusicManager instance = null;

    private Context mContext;

    private FreshMusicManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy creation; the first caller's context is kept, and later contexts are
     * ignored.
     */
    public static synchronized FreshMusicManager getInstance(Context context) {
        if (instance == null) {
            instance = new FreshMusicManager(context);
        }
        return instance;
    }

    public interface FreshMusicListener {
        void onGetFreshMusic(MusicList musicList);
    }

    public MusicList getFreshMusicListSync(Context context, int limit) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The limit is not checked: 0 or a negative value is sent to the server as its decimal
        // string.
        params.put("limit", String.valueOf(limit));
        return new DataAcquirer<MusicList>().acquire(context, WebConfig.GET_FRESH_MUSIC_LIST_URL, params,
                new MusicList());
    }

    public void getFreshMusicListAsync(final Context context, final int limit, final FreshMusicListener listener) {
        DataRequestThreadPool.submit(new Job() {
            MusicList mResult;

            @Override
            protected void run() {
                mResult = getFreshMusicListSync(context, limit);
            }

            @Override
            protected void onPostRun() {
                // With a null listener the request still runs, and the list is dropped.
                if (listener != null) {
                    listener.onGetFreshMusic(mResult);
                }
            }
        });
    }
}
