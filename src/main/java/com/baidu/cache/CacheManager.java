package com.baidu.cache;

import android.content.Context;

import com.baidu.music.model.BaseObject;
import com.baidu.utils.StringUtils;

/**
 * Keeps the JSON of successful responses in the cache table and fills models back from it.
 */
public class CacheManager {

    private static CacheManager instance;

    private final CacheDBHelper mHelper;

    private CacheManager(Context context) {
        mHelper = CacheDBHelper.getInstance(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /** Parses the cached text of key into object and returns it. */
    public BaseObject get(String key, BaseObject object)
            throws CacheNotFoundException, CacheExpiredException {
        CacheEntry entry = mHelper.getEntry(key, new CacheEntry());
        if (entry == null || StringUtils.isBlank(entry.getData())) {
            throw new CacheNotFoundException(key);
        }
        if (entry.isExpired()) {
            throw new CacheExpiredException(key);
        }
        object.resetState();
        object.parse(entry.getData());
        return object;
    }

    /** Only a successful response with its text is kept. */
    public void put(String key, BaseObject object, long valid) {
        if (StringUtils.isBlank(key) || object == null || !object.isAvailable()) {
            return;
        }
        mHelper.insertEntry(key, object.getJSON(), valid);
    }
}
