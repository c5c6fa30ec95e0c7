package com.lenovo.music.localsource.localdata.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names match the record table in LeMusicDatabaseHelper. Both extra uris share its authority and
 * differ only by path.
 */
public final class RecordContract {

    /**
     * The columns
     */
    public static final String[] COLUMNS = {
            BaseColumns._ID, "audio_id", "last_time", "play_times"
    };

    /**
     * The content uri
     */
    public static final Uri CONTENT_URI = Uri.parse("content://lemusic_record/record");

    /**
     * The uri for checking invalid records
     */
    public static final Uri CHECK_INVALID_URI =  Uri.parse("content://lemusic_record/record/check_invalid");

    /**
     * The uri for inserting or updating a record
     */
    public static final Uri INSERT_UPDATE_URI = Uri.parse("content://lemusic_record/record/insert_update");
}
