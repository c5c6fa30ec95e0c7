package com.baidu.utils;

/**
 * Digest of an image key; the file name of a cached image.
 */
public class DigestUtils {

    public static String digest(String text) {
        return DigestUtil.digest(text);
    }
}
