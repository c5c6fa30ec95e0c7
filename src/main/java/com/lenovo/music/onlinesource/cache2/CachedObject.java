package com.lenovo.music.onlinesource.cache2;

/**
 * cahced object,even be cached in memory and database
 */
public interface CachedObject {

    /**
     * Must fill this instance, because CacheEntry ignores the returned object.
     */
    public abstract CachedObject withData(String data);

    public abstract String getData();

    /**
     * put refuses objects for which this is false.
     */
    public abstract boolean isCacheable();
}
