/*
 * Holds one cache row in memory: setters fill it from the table, and isExpired weighs its entry
 * time plus its valid time against the wall clock.
 */
package com.baidu.cache;

/**
 * One row of the cache table: the key, the JSON text, and its times (ms).
 */
public class CacheEntry {

    private String mKey;
    private String mData;
    private long mEnterTime;
    private long mLastUsedTime;
    private long mValidTime;

    public String getKey() { return mKey; }
    public void setKey(String key) { mKey = key; }
    public String getData() { return mData; }
    public void setData(String data) { mData = data; }
    public long getEnterTime() { return mEnterTime; }
    public void setEnterTime(long time) { mEnterTime = time; }
    public long getLastUsedTime() { return mLastUsedTime; }
    public void setLastUsedTime(long time) { mLastUsedTime = time; }
    public long getValidTime() { return mValidTime; }
    public void setValidTime(long time) { mValidTime = time; }

    public boolean isExpired() {
        // Example: entered at 1000 with valid time 500, it stays fresh up to and including 1500
        // and is expired from 1501 on.
        return mEnterTime + mValidTime < System.currentTimeMillis();
    }
}
