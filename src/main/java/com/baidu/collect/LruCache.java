package com.baidu.collect;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds up to maxSize values, least recently used first out; trim() shrinks it to minSize. Each
 * value that leaves by eviction is handed to recycleEldestEntry.
 */
public class LruCache<K, V> {

    private final int mMaxSize;
    private final int mMinSize;
    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(16, 0.75f, true);

    public LruCache(int maxSize, int minSize) {
        mMaxSize = maxSize;
        mMinSize = minSize;
    }

    /** Called with each value evicted to make room. */
    public void recycleEldestEntry(V value) {
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V put(K key, V value) {
        V old = mMap.put(key, value);
        trimTo(mMaxSize);
        return old;
    }

    public synchronized V remove(K key) {
        return mMap.remove(key);
    }

    public synchronized int size() {
        return mMap.size();
    }

    public synchronized boolean isEmpty() {
        return mMap.isEmpty();
    }

    public synchronized void trim() {
        trimTo(mMinSize);
    }

    public synchronized void evictAll() {
        trimTo(0);
    }

    private void trimTo(int size) {
        Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
        while (mMap.size() > size && it.hasNext()) {
            V value = it.next().getValue();
            it.remove();
            recycleEldestEntry(value);
        }
    }

    @Override
    public synchronized String toString() {
        return "LruCache[size=" + mMap.size() + ",max=" + mMaxSize + "]";
    }
}
