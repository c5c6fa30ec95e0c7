/*
 * Caches the recently played list as a MusicList2. typeName is "recently", and its only key name
 * is "getRecentlyList" with template "1". Load and save both go through BaseCacheManager, and
 * getInstance lazily creates one instance.
 */
package com.lenovo.music.localsource.localdata.cache.managers;

import android.content.Context;

import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.HashMap;

public class RecentlyCacheManager extends BaseCacheManager {
    private static volatile RecentlyCacheManager instance;
    protected Context context;

    private RecentlyCacheManager(Context c) {
        super(c);
        context = c;
        setup();
    }

    /**
     * Any name other than "getRecentlyList" yields "", which CacheManager never stores.
     */
    private void setup() {
        typeName = "recently";
        keyTemplates = new HashMap<String, String[]>();
        keyTemplates.put("getRecentlyList", new String[]{"1"});
    }

    /**
     * Double-checked locking; later Context arguments are ignored.
     */
    protected static RecentlyCacheManager getInstance(Context c) {
        if (instance != null) {
            return instance;
        }

        synchronized (RecentlyCacheManager.class) {
            if (instance == null) {
                instance = new RecentlyCacheManager(c);
            }
        }
        return instance;
    }

    /**
     * A miss returns null; job, when given, is only started.
     */
    public MusicList2 loadRecentlyList(Context c, Job2 job) {
        String key = buildKey("getRecentlyList", null);
        MusicList2 data = (MusicList2) loadCache(key, job);
        return data;
    }

    public void saveRecentlyList(Context c, MusicList2 data) {
        String key = buildKey("getRecentlyList", null);
        saveCache(key, data);
    }


}
