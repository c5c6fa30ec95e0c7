/*
 * Lists the seventeen columns of the offlinecachingdownload table, in the same order as its create
 * statement, and the content URI for reaching them; the trailing comma after list_id adds no
 * element.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class OfflineDownloadContract {

    /**
     * The columns
     */
    public static final String[] COLUMNS = {
            BaseColumns._ID, "url", "album_img", "track_title",
            "artist", "album", "file_type",
            "postfix", "total_bytes",
            "save_path", "file_name",
            "status", "song_id", "is_in_recent",
            "is_in_fav", "offline_cache_type", "list_id",
    };

    /**
     * The content uri
     */
    public static final Uri CONTENT_URI = Uri.parse("content://lemusic_offline/offline");
}
