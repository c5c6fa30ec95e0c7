/*
 * Caches the album list for the album screens. It sets typeName to "album" and its own key
 * templates, then saves and loads an AlbumList2 through BaseCacheManager under the key built for
 * "getAlbumList". One instance per process is created lazily by getInstance.
 */
package com.lenovo.music.localsource.localdata.cache.managers;

import android.content.Context;

import com.lenovo.music.localsource.localdata.entity.AlbumList2;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.HashMap;

public class AlbumCacheManager extends BaseCacheManager {
    private static volatile AlbumCacheManager instance;
    protected Context context;

    private AlbumCacheManager(Context c) {
        super(c);
        context = c;
        setup();
    }

    /**
     * This replaces the map set up by the base class, so only these three names give non-empty
     * keys. "1" has no "%d", so params cannot change it.
     */
    private void setup() {
        typeName = "album";
        keyTemplates = new HashMap<String, String[]>();
        keyTemplates.put("getAlbumList", new String[]{"1"});
        keyTemplates.put("getAlbum", new String[]{"2_%d"});
        keyTemplates.put("getAlbumMusic", new String[]{"3_%d"});
    }

    /**
     * Reached through MediaCacheRegistry; the Context from the first call is the one kept.
     */
    protected static AlbumCacheManager getInstance(Context c) {
        if (instance != null) {
            return instance;
        }

        synchronized (AlbumCacheManager.class) {
            if (instance == null) {
                instance = new AlbumCacheManager(c);
            }
        }
        return instance;
    }

    /**
     * Gives null on a miss, after handing job to JobRunner if job is non-null.
     */
    public AlbumList2 loadAlbumList(Context c, Job2 job) {
        String key = buildKey("getAlbumList", null);
        AlbumList2 data = (AlbumList2) loadCache(key, job);
        return data;
    }

    public void saveAlbumList(Context c, AlbumList2 data) {
        String key = buildKey("getAlbumList", null);
        saveCache(key, data);
    }

}
