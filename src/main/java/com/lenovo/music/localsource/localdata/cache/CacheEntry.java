/*
 * Pairs a string key with its Cacheable value so CacheManager's LRU cache can hold both as one
 * entry.
 */
package com.lenovo.music.localsource.localdata.cache;

/**
 * 缓存实体类
 */
public class CacheEntry {

    private String key;
    private Cacheable value;

    public CacheEntry() {

    }

    public CacheEntry(String key, Cacheable value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The key has no getter, so callers of the cache only ever read the value back.
     */
    public Cacheable getValue() {
        return value;
    }


    @Override
    public String toString() {
        return "CacheEntry [object=" + value + ", key=" + key + "]";
    }

}
