/*
 * Lists the fourteen download table columns and the content URI for reaching them; date sits
 * earlier here than in the create statement, so a cursor over all columns does not share this
 * order.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DownloadContract {

    /**
     * The columns
     */
    public static final String[] COLUMNS = {
            BaseColumns._ID, "audio_id", "path", "music_id",
            "cur_bytes", "total_bytes", "state",
            "date", "artist_name", "album_name",
            "track_name", "is_high", "rate","is_visiable"
    };

    /**
     * The content uri
     */
    public static final Uri CONTENT_URI = Uri.parse("content://lemusic_download/download");
}
