package com.lenovo.music.business.online.cache;

import android.util.Base64;

/**
 * Turns a value (the server's ETag) into text that can stand in a cache file name and back:
 * URL-safe Base64 without padding or line breaks, so the result holds no '.', '/' or '='.
 */
public final class CacheNameCipher {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private CacheNameCipher() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, FLAGS);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, FLAGS);
    }
}
