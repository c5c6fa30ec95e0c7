package com.baidu.cache;

/** No cache row holds the key. */
public class CacheNotFoundException extends Exception {
    public CacheNotFoundException(String key) {
        super(key);
    }
}
