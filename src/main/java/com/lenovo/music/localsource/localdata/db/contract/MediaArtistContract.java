/*
 * Names the MediaStore artist columns in two forms and points at the external artists URI.
 * PROJECTION_WITH_TRACK_KEY selects the artist key under the alias number_of_track, and PROJECTION
 * lists the same four names with the alias standing where the expression was.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Artists;

public final class MediaArtistContract extends BaseContract{
    public static final class ArtistColumns {

        /** The columns */
        public static final String[] PROJECTION_WITH_TRACK_KEY = {
                BaseColumns._ID, Artists.ARTIST, Artists.ARTIST_KEY + " as "+ "number_of_track",
                "number_of_albums"
        };

        //当从数据库查询的时候没有Artists.ARTIST_KEY这个必须指定别名为"number_of_track"
        public static final String[] PROJECTION = {
                BaseColumns._ID, Artists.ARTIST, "number_of_track",
                "number_of_albums"
        };

        /** The content uri */
        public static final Uri CONTENT_URI = Artists.EXTERNAL_CONTENT_URI;
    }
}
