/*
 * Holds one process-wide LruCache of CacheEntry objects, built with a maxSize of 60, and every
 * BaseCacheManager subclass shares it. getInstance creates it lazily with double-checked locking.
 * put wraps a valid Cacheable in a CacheEntry, and get unwraps it.
 */
package com.lenovo.music.localsource.localdata.cache;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.music.onlinesource.lru.LruCache;

public class CacheManager {
    protected final static String logTag = CacheManager.class.getSimpleName();
    private static volatile CacheManager instance = null;

    /**
     * Only the Context from the first call is stored; once instance is set, later arguments are
     * ignored.
     */
    public static CacheManager getInstance(Context c) {
        if (instance != null) {
            return instance;
        }

        synchronized (CacheManager.class) {
            if (instance == null) {
                instance = new CacheManager(c);
            }
        }
        return instance;
    }

    private CacheManager() {
    }

    private CacheManager(Context c) {
        this.context = c;
        cache = new LruCache(maxSize, 0) {
            @Override
            public void releaseValue(Object value) {

            }
        };
    }

    private int maxSize = 60;
    protected LruCache<String, CacheEntry> cache;
    protected Context context;


    /**
     * A null or empty key, or a key that is not in the cache, gives null.
     */
    public Cacheable get(String key) {
        Cacheable entry = null;
        if (!TextUtils.isEmpty(key)) {
            CacheEntry ce = cache.get(key);
            if (ce != null) {
                entry = ce.getValue();
            }
        }
        return entry;
    }

    /**
     * Empty keys, null values and values whose isValid() is false are dropped without error, so
     * only values valid at put time are stored. A rejected value leaves any existing entry under
     * that key as it was.
     */
    public void put(String key, Cacheable value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        if (value.isValid()) {
            CacheEntry ce = new CacheEntry(key, value);
            cache.put(key, ce);
        }
    }


}
