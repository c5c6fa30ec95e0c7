/*
 * Lists the nine fp_history columns, in the order LeMusicDatabaseHelper creates them, and the
 * content URI for reaching that table.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DistinguishContract {

    /**
     * The columns
     */
    public static final String[] COLUMNS = {
            BaseColumns._ID, "audio_id", "artist_name",
            "album_name", "track_name", "duration",
            "is_download","date","uri"
    };

    /**
     * The content uri
     */
    public static final Uri CONTENT_URI = Uri.parse("content://lemusic_distinguish/distinguish");
}
