package com.baidu.music.download.db;

import android.net.Uri;

/**
 * Names of the download table as DBHelper serves it (authority "TingMp3").
 */
public class DBConfig {

    public static final String AUTHORITY = "TingMp3";

    public static final class DownloadItemColumns {

        private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");

        /** content://TingMp3/download; a row is this plus "/" and its _id. */
        public static Uri getContentUri() {
            return CONTENT_URI;
        }
    }
}
