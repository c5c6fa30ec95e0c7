package com.baidu.music.onlinedata;

import android.content.Context;

/**
 * Song tags. Nothing in the app asks it for data yet; it is held by OnlineManagerEngine.
 */
public class TagManager {

    private static TagManager instance = null;

    private Context mContext;

    private TagManager(Context context) {
        mContext = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }
}
