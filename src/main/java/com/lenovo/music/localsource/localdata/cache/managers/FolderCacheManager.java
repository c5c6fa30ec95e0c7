/*
 * Caches the folder list. typeName is "folder", and two key names are registered. Loading and
 * saving both go through BaseCacheManager with the "getFolderList" key, whose template "1" takes
 * no parameters. getInstance builds one instance lazily under a class lock.
 */
package com.lenovo.music.localsource.localdata.cache.managers;

import android.content.Context;

import com.lenovo.music.localsource.localdata.entity.FolderList;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.HashMap;

public class FolderCacheManager extends BaseCacheManager {
    private static volatile FolderCacheManager instance;
    protected Context context;

    private FolderCacheManager(Context c) {
        super(c);
        context = c;
        setup();
    }

    /**
     * Only "getFolderList" and "getFolderMusic" produce keys; any other name maps to "" and is
     * never cached.
     */
    private void setup() {
        typeName = "folder";
        keyTemplates = new HashMap<String, String[]>();
        keyTemplates.put("getFolderList", new String[]{"1"});
        keyTemplates.put("getFolderMusic", new String[]{"2_%d"});
    }

    /**
     * The first caller's Context wins; MediaCacheRegistry passes the application Context.
     */
    protected static FolderCacheManager getInstance(Context c) {
        if (instance != null) {
            return instance;
        }

        synchronized (FolderCacheManager.class) {
            if (instance == null) {
                instance = new FolderCacheManager(c);
            }
        }
        return instance;
    }

    /**
     * Returns null on a miss; job, if non-null, is only started by JobRunner.
     */
    public FolderList loadFolderList(Context c, Job2 job) {
        String key = buildKey("getFolderList", null);
        FolderList data = (FolderList) loadCache(key, job);
        return data;
    }

    public void saveFolderList(Context c, FolderList data) {
        String key = buildKey("getFolderList", null);
        saveCache(key, data);
    }

}
