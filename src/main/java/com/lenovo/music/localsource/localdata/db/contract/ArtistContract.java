/*
 * Lists the twenty columns of the local artist table, in the order LeMusicDatabaseHelper creates
 * them, along with the content URI through which they are reached.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ArtistContract{

    /** The columns */
    public static final String[] COLUMNS = {
            BaseColumns._ID, "name", "first_char",
            "album_count", "music_count", "area",
            "info", "avatar_huge", "avatar_big",
            "avatar_middle", "avatar_small", "birthday",
            "boold_type", "company", "constellation", "country",
            "height","weight","uid","time"
    };

    /** The content uri */
    public static final Uri CONTENT_URI = Uri.parse("content://lemusic_artist/artist");
}
