/*
 * Signals that a cached value exists but is past its validity time. It carries that value so
 * callers such as CacheClient.load can still return it.
 */
package com.lenovo.music.onlinesource.cache2;

/**
 * @ClassName: CacheExpiredException
 * @Description: cacheObject 已经过期
 */
public class CacheExpiredException extends Exception {

    CachedObject cachedObject;

    public CacheExpiredException(CachedObject cachedObject) {
        this.cachedObject = cachedObject;
    }

    public CachedObject getCachedObject() {
        return cachedObject;
    }

    @Override
    public String getMessage() {
        return "Data expired in cache!..";
    }
}
