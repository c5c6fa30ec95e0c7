package com.baidu.utils;

/**
 * The name a download is saved under: a valid file name.
 */
public class SaveNameUtil {

    public static String getSaveName(String fileName) {
        return FileUtil.toValidFileName(fileName);
    }
}
