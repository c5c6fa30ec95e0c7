package com.baidu.music.onlinedata;

import android.content.Context;

/**
 * High-quality (HD) songs. Nothing in the app asks it for data yet; it is held by OnlineManagerEngine.
 */
public class HDMusicManager {

    private static HDMusicManager instance = null;

    private Context mContext;

    private HDMusicManager(Context context) {
        mContext = context;
    }

    public static synchronized HDMusicManager getInstance(Context context) {
        if (instance == null) {
            instance = new HDMusicManager(context);
        }
        return instance;
    }
}
