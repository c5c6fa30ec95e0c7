/*
 * Caches the playlist list. typeName is "playlist", but the key names registered are
 * getFolderList, getFolder and getFolderMusic. loadPlaylist and savePlaylist both use
 * "getFolderList", so the entry key is the uri code of "playlist" plus "_1". One instance is built
 * lazily by getInstance.
 */
package com.lenovo.music.localsource.localdata.cache.managers;

import android.content.Context;

import com.lenovo.music.localsource.localdata.entity.PlaylistList;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.HashMap;

public class PlaylistCacheManager extends BaseCacheManager {
    private static volatile PlaylistCacheManager instance;
    protected Context context;

    private PlaylistCacheManager(Context c) {
        super(c);
        context = c;
        setup();
    }

    /**
     * Keys are prefixed by typeName's uri code, so these names do not collide with
     * FolderCacheManager's entries unless the two codes match.
     */
    private void setup() {
        typeName = "playlist";
        keyTemplates = new HashMap<String, String[]>();
        keyTemplates.put("getFolderList", new String[]{"1"});
        keyTemplates.put("getFolder", new String[]{"2_%d"});
        keyTemplates.put("getFolderMusic", new String[]{"3_%d"});
    }

    /**
     * Only the first Context is kept.
     */
    protected static PlaylistCacheManager getInstance(Context c) {
        if (instance != null) {
            return instance;
        }

        synchronized (PlaylistCacheManager.class) {
            if (instance == null) {
                instance = new PlaylistCacheManager(c);
            }
        }
        return instance;
    }

    /**
     * Null on a miss, with job started if non-null.
     */
    public PlaylistList loadPlaylist(Context c, Job2 job) {
        String key = buildKey("getFolderList", null);
        PlaylistList data = (PlaylistList) loadCache(key, job);
        return data;
    }

    public void savePlaylist(Context c, PlaylistList data) {
        String key = buildKey("getFolderList", null);
        saveCache(key, data);
    }

}
