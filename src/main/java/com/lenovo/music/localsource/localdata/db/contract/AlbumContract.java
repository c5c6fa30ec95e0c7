/*
 * Names the MediaStore album columns in two forms and points at the external albums URI.
 * PROJECTION_WITH_ALBUM_KEY selects the album key under the alias nums_of_track, and PROJECTION
 * repeats the same six names with that alias in place of the expression.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Albums;

public final class AlbumContract extends BaseContract{

    public static final class AlbumColumns {

        /** The columns */
        public static final String[] PROJECTION_WITH_ALBUM_KEY = {
                BaseColumns._ID, Albums.ALBUM, Albums.ALBUM_ART,
                Albums.ARTIST_ID, Albums.ARTIST, Albums.ALBUM_KEY+ " as "+"nums_of_track"
        };

        public static final String[] PROJECTION = {
                BaseColumns._ID, Albums.ALBUM, Albums.ALBUM_ART,
                Albums.ARTIST_ID, Albums.ARTIST, "nums_of_track"
        };

        /** The content uri */
        public static final Uri CONTENT_URI = Albums.EXTERNAL_CONTENT_URI;
    }

}
