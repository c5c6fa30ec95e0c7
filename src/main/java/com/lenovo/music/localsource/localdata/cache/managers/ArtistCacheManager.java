/*
 * Caches the artist list. It sets typeName to "artist" and registers three key templates.
 * loadArtistList and saveArtistList both use the "getArtistList" key, so the stored entry is the
 * one the artist observer refreshes. getInstance lazily creates one shared instance.
 */
package com.lenovo.music.localsource.localdata.cache.managers;

import android.content.Context;

import com.lenovo.music.localsource.localdata.entity.ArtistList2;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.HashMap;

public class ArtistCacheManager extends BaseCacheManager {
    private static volatile ArtistCacheManager instance;
    protected Context context;

    private ArtistCacheManager(Context c) {
        super(c);
        context = c;
        setup();
    }

    /**
     * Overwrites the base map; buildKey returns "" for any name not put here.
     */
    private void setup() {
        typeName = "artist";
        keyTemplates = new HashMap<String, String[]>();
        keyTemplates.put("getArtistList", new String[]{"1"});
        keyTemplates.put("getArtist", new String[]{"2_%d"});
        keyTemplates.put("getArtistMusic", new String[]{"3_%d"});
    }

    /**
     * Double-checked locking on the volatile field; later Context arguments are ignored.
     */
    protected static ArtistCacheManager getInstance(Context c) {
        if (instance != null) {
            return instance;
        }

        synchronized (ArtistCacheManager.class) {
            if (instance == null) {
                instance = new ArtistCacheManager(c);
            }
        }
        return instance;
    }

    /**
     * A miss returns null rather than data produced by job; job is only started.
     */
    public ArtistList2 loadArtistList(Context c, Job2 job) {
        String key = buildKey("getArtistList", null);
        ArtistList2 data = (ArtistList2) loadCache(key, job);
        return data;
    }

    public void saveArtistList(Context c, ArtistList2 data) {
        String key = buildKey("getArtistList", null);
        saveCache(key, data);
    }

}
