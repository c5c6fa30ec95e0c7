/*
 * Lists the nine queue table columns and two content URIs: one for ordinary access, and
 * ORDER_UPDATE_URI, a sub-path under the same authority.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class QueueContract {

    /**
     * The columns
     */
    public static final String[] COLUMNS = {
            BaseColumns._ID, "audio_id", "artist_name",
            "album_name", "track_name", "duration",
            "is_online", "date","_order"
    };

    /**
     * The content uri
     */
    public static final Uri CONTENT_URI = Uri.parse("content://lemusic_queue/queue");

    public static final Uri ORDER_UPDATE_URI = Uri.parse("content://lemusic_queue/queue/order_update");
}
