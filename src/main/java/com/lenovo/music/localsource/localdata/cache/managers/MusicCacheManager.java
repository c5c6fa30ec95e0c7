/*
 * Caches the full song list. typeName is "music", and the "getMusicList" key (template "1") is
 * used for both load and save. A MusicList2 goes through BaseCacheManager's shared CacheManager,
 * and getInstance creates a single instance lazily.
 */
package com.lenovo.music.localsource.localdata.cache.managers;

import android.content.Context;

import com.lenovo.music.localsource.localdata.entity.MusicList2;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.HashMap;

public class MusicCacheManager extends BaseCacheManager {
    private static volatile MusicCacheManager instance;
    protected Context context;

    private MusicCacheManager(Context c) {
        super(c);
        context = c;
        setup();
    }

    /**
     * Replacing the base map means only "getMusicList" and "getMusic" build non-empty keys.
     */
    private void setup() {
        typeName = "music";
        keyTemplates = new HashMap<String, String[]>();
        keyTemplates.put("getMusicList", new String[]{"1"});
        keyTemplates.put("getMusic", new String[]{"2_%d"});
    }

    /**
     * Double-checked locking; only the first Context is used.
     */
    protected static MusicCacheManager getInstance(Context c) {
        if (instance != null) {
            return instance;
        }

        synchronized (MusicCacheManager.class) {
            if (instance == null) {
                instance = new MusicCacheManager(c);
            }
        }
        return instance;
    }

    /**
     * On a miss, null is returned and job, if present, is handed to JobRunner.
     */
    public MusicList2 loadMusicList(Context c, Job2 job) {
        String key = buildKey("getMusicList", null);
        MusicList2 data = (MusicList2) loadCache(key, job);
        return data;
    }

    public void saveMusicList(Context c, MusicList2 data) {
        String key = buildKey("getMusicList", null);
        saveCache(key, data);
    }


}
