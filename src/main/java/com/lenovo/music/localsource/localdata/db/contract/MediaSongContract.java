/*
 * Selects eleven MediaStore audio columns, from the id and title to the size and modification
 * date, and points at the external audio content URI, so song rows come from the shared media
 * store.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Media;

public final class MediaSongContract extends BaseContract{

    public static final class SongColumns {

        /** The columns */
        public static final String[] COLUMNS = {
                BaseColumns._ID, Media.TITLE, Media.ALBUM,
                Media.ALBUM_ID, Media.ARTIST, Media.ARTIST_ID,
                Media.DISPLAY_NAME, Media.DATA, Media.MIME_TYPE,
                Media.SIZE, Media.DATE_MODIFIED
        };

        /** The content uri */
        public static final Uri CONTENT_URI = Media.EXTERNAL_CONTENT_URI;
    }
}
