package com.baidu.cache;

/** The cache row of the key is older than its valid time. */
public class CacheExpiredException extends Exception {
    public CacheExpiredException(String key) {
        super(key);
    }
}
