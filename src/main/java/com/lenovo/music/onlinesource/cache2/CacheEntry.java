/*
 * Holds one cached value with its key and its timings in milliseconds. The data string lives
 * inside the CachedObject value, so getData and setData go through that value. Expiry counts from
 * enterTime, not from the last use.
 */
package com.lenovo.music.onlinesource.cache2;

/**
 * @ClassName: CacheEntry
 * @Description: 一个cache的实体
 */
public class CacheEntry {

    private CachedObject value; // 缓存的对象
    private String key; // 缓存唯一的key
    private long enterTime; // 缓存-的进入得时间
    private long validTime; // 有效期，毫秒
    private long lastUsedTime; // 最近使用的时间

    public CacheEntry() {
    }

    /**
     * This constructor leaves lastUsedTime at 0.
     */
    public CacheEntry(String key, CachedObject value, long enterTime, long validTime) {
        super();
        this.key = key;
        this.value = value;
        this.enterTime = enterTime;
        this.validTime = validTime;
    }

    public CachedObject getValue() {
        return value;
    }

    public void setValue(CachedObject value) {
        this.value = value;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** the data of the CacheObject */
    public String getData() {
        return value == null ? null : value.getData();
    }

    public void setData(String data) {
        // With a null value the data is dropped silently, which is why loaders set a value before
        // filling the entry from the database.
        if (value != null) {
            value.withData(data);
        }
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public boolean isExpired() {
        // Example: enterTime 1,000 and validTime 7,200,000 means expired once the clock passes
        // 7,201,000; at exactly 7,201,000 the entry is still valid.
        if (System.currentTimeMillis() > enterTime + validTime) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return "CacheEntry [object=" + value + ", key=" + key + ", enterTime=" + enterTime + ", validTime=" + validTime
                + ", lastUsedTime=" + lastUsedTime + "]";
    }

}
