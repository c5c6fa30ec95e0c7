package com.baidu.utils;

/**
 * File name helpers.
 */
public class FileUtil {

    /** Replaces the characters a file system refuses with '_'. */
    public static String toValidFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
    }
}
