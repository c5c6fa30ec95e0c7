/*
 * Lists four folder columns, _id, name, _data and number_of_track, with no content URI attached.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.provider.BaseColumns;

public final class MediaFolderContract extends BaseContract{

    public static final class FolderColumns {

        /** The columns */
        public static final String[] COLUMNS = {
                BaseColumns._ID, "name", "_data",
                "number_of_track"
        };
    }
}
