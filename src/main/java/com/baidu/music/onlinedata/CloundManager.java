package com.baidu.music.onlinedata;

import android.content.Context;

/**
 * The user's cloud song lists. Nothing in the app asks it for data yet; it is held by OnlineManagerEngine.
 */
public class CloundManager {

    private static CloundManager instance = null;

    private Context mContext;

    private CloundManager(Context context) {
        mContext = context;
    }

    public static synchronized CloundManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloundManager(context);
        }
        return instance;
    }
}
