package com.baidu.music.download;

import android.os.Environment;

import java.io.File;

/**
 * Download settings shared by the controller and its threads: the folder downloads go to, and
 * which HTTP statuses are errors.
 */
class DownloadHelper {

    /** Where a download is saved when its entry names no folder; setDirPath changes it. */
    static String DEFAULT_DL_SUBDIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Music" + File.separator + "download";

    static void setDirPath(String path) {
        if (path != null && path.length() > 0) {
            DEFAULT_DL_SUBDIR = path;
        }
    }

    /** 4xx and 5xx. */
    static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }
}
