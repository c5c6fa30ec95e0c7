/*
 * Thrown by DataCache.get when neither memory nor the database yields a value for the key.
 */
package com.lenovo.music.onlinesource.cache2;

/**
 * @ClassName: CacheMissException
 * @Description: 在cache中找不到此cache
 */
@SuppressWarnings("serial")
public class CacheMissException extends Exception {
    public CacheMissException() {
    }

    @Override
    public String getMessage() {
        return "Data not cached!..";
    }
}
