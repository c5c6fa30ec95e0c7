/*
 * Two-level cache of CachedObject values: an in-memory LruCache keyed by string, backed by
 * CacheDatabase. get tries memory, then the database, and reports a miss or an expiry by
 * exception. put writes to memory and the database together. Every entry that get returns is also
 * recorded in memoryEntries. Once more than ten are recorded, a JobRunner job writes their
 * last-used times back to the database, which uses them to decide what to trim.
 */
package com.lenovo.music.onlinesource.cache2;

import android.content.Context;

import com.lenovo.music.onlinesource.cache.db.CacheDatabase;
import com.lenovo.music.onlinesource.lru.LruCache;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.onlinesource.util.Logger;
import com.lenovo.music.onlinesource.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class DataCache {

    private static volatile DataCache instance;
    /**
     * Tallies updated by get; a null result counts as a miss.
     */
    private int hitCount = 0;
    private int missCount = 0;
    private Context context;

    private final int maxEntries = 10;
    /**
     * Holds entries touched by get, keyed by hashCode, until their lastUsedTime is written back.
     * Exceeding maxEntries triggers that write-back.
     */
    private ConcurrentHashMap<Integer, CacheEntry> memoryEntries = new ConcurrentHashMap<Integer, CacheEntry>();
    private int expireSeconds = 60;

    protected LruCache<String, CacheEntry> memoryCache;

    private DataCache() {}

    private DataCache(Context context) {
        this.context = context;

        memoryCache = new LruCache<String, CacheEntry>(30, 0) {
            @Override
            public void releaseValue(CacheEntry value) {

            }
        };

    }

    public static DataCache getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (DataCache.class) {
            if (instance == null) {
                instance = new DataCache(context);
            }
        }
        return instance;
    }

    /**
     * Returns null without throwing for a blank key or a null deft. When memory can't supply the
     * value, database data is written into deft, so the returned object may be deft itself.
     */
    public CachedObject get(String key, CachedObject deft) throws CacheExpiredException, CacheMissException {
        CachedObject cachedObject = null;
        CacheEntry entry;

        if (StringUtils.isBlank(key) || deft == null) {
            return null;
        }

        entry = memoryCache.get(key);
        if (entry == null) {
            // 没有缓存或者回收的情况,需要从数据库加载
            entry = loadFromDatabase(key, deft);
            if (entry != null) {
                Logger.debug("DataCache", "1 load from db key = " + key);
            }
        } else {
            cachedObject = entry.getValue();
            if (cachedObject != null) {
                //确认缓存的数据是否有效
                BaseObject2 baseObject = (BaseObject2) cachedObject;
                // A memory entry whose BaseObject2 is not marked successful is treated as invalid
                // and reloaded from the database.
                if (!baseObject.isSuccess()) {
                    cachedObject = null;
                    entry = loadFromDatabase(key, deft);
                    memoryCache.remove(key);//异常数据需要从内存中移除
                    Logger.debug("DataCache", "2 load from db key = " + key);
                } else {
                    Logger.debug("DataCache", "load from memory key = " + key);
                }

            } else {
                //缓存的对象为null,也是非法的,需要从数据库加载
                entry = loadFromDatabase(key, deft);
                memoryCache.remove(key);//异常数据需要从内存中移除
                Logger.debug("DataCache", " 3 load from db key = " + key);
            }
        }

        if (entry != null) {
            cachedObject = entry.getValue();
            entry.setLastUsedTime(System.currentTimeMillis());
            // CacheEntry does not override hashCode, so the same entry object occupies one slot
            // however often it is read.
            memoryEntries.put(entry.hashCode(), entry);

            if (memoryEntries.size() > maxEntries) {
                trimMemory();
            }

        }

        if (cachedObject == null) {
            missCount++;
        } else {
            hitCount++;
        }

        if (cachedObject == null) {
            throw new CacheMissException();
        }

        // Expiry is checked after the hit is counted, so an expired value still counts as a hit.
        if (entry.isExpired()) {
            throw new CacheExpiredException(cachedObject);
        }

        return cachedObject;

    }

    public CachedObject put(String key, CachedObject object, long liveTime) {
        CacheEntry entry;
        // Stores nothing and returns null for a blank key, a null or non-cacheable object, or a
        // liveTime of zero or less. Otherwise it returns the object given.
        if (StringUtils.isBlank(key) || object == null || !object.isCacheable() || liveTime <= 0) {
            return null;
        }

        long enterTime = System.currentTimeMillis();
        entry = new CacheEntry(key, object, enterTime, liveTime);
        storeEntry(key, entry); // 缓存内存
        persistEntry(entry); // 存数据库
        return object;
    }

    private void persistEntry(CacheEntry entry) {
        CacheDatabase.getInstance(context).insertEntry(entry);
    }

    private CacheEntry loadFromDatabase(String key, CachedObject defaultObj) {
        // Wraps defaultObj in an empty entry so that queryEntry fills that object's data. A
        // missing row yields null, which storeEntry ignores.
        CacheEntry entry = new CacheEntry();
        entry.setValue(defaultObj);
        entry = CacheDatabase.getInstance(context).queryEntry(key, entry);
        storeEntry(key, entry);
        return entry;
    }

    private void storeEntry(String key, CacheEntry entry) {
        // Entries with blank data never enter memory, so such values are always looked up again in
        // the database.
        if (StringUtils.isBlank(key) || entry == null || StringUtils.isBlank(entry.getData())) {
            return;
        }
        memoryCache.put(key, entry);
    }

    // 把最近使用过的条目的使用时间写回数据库
    private void trimMemory() {
        Job2 job = new Job2() {

            @Override
            protected void execute() {
                // Each entry is removed before it is written back, so an entry read again during
                // the loop is re-added for the next write-back.
                for (Integer key : memoryEntries.keySet()) {
                    CacheEntry entry = memoryEntries.remove(key);
                    CacheDatabase.getInstance(context).updateEntry(entry);
                }
            }

        };

        JobRunner.run(job);
    }
}
