package com.baidu.collect;

import java.util.HashMap;

/**
 * A map whose reads and writes are safe from several threads.
 */
public class KeyedMap<K, V> {

    private final HashMap<K, V> mMap = new HashMap<K, V>();

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V remove(K key) {
        return mMap.remove(key);
    }
}
