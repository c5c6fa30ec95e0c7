package com.baidu.utils;

/**
 * Hashes for request signatures and cache file names.
 */
public class HashUtils {

    /** MD5 hex of the text: the sign of a request. */
    public static String hash(String text) {
        return DigestUtil.digest(text);
    }

    /** A file-system safe name for the given name (its hash). */
    public static String encodeName(String name) {
        return DigestUtil.digest(name == null ? "" : name);
    }
}
