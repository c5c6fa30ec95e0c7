/*
 * Reads MediaStore playlists into Playlist2 objects. PlaylistColumns gives two projections: one
 * for the provider, which fills bookmark, tags, description, picasa_id and count by aliasing
 * date_added, and one with the plain names that cursorToPlaylist looks up. cursorToPlaylists walks
 * the rows, moves the playlist with one fixed reserved name to the front, and closes the cursor
 * when it is done.
 */
package com.lenovo.music.localsource.localdata.db.contract;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.lenovo.music.localsource.localdata.entity.Playlist2;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistContract extends BaseContract{

    public static final class PlaylistColumns {

        /** The columns with aliases */
        public static final String[] PROJECTION_WITH_ALIASES = {
                BaseColumns._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA,
                MediaStore.Audio.Playlists.DATE_ADDED + " as bookmark",
                MediaStore.Audio.Playlists.DATE_ADDED + " as tags",
                MediaStore.Audio.Playlists.DATE_ADDED + " as description",
                MediaStore.Audio.Playlists.DATE_ADDED + " as picasa_id",
                MediaStore.Audio.Playlists.DATE_ADDED + " as count"
        };

        /** The columns */
        public static final String[] PROJECTION = {
                BaseColumns._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA,
                "bookmark",
                "tags",
                "description",
                "picasa_id",
                "count"
        };

        /** The content uri */
        public static final Uri CONTENT_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    }

    /**
     * @Title: cursorToPlaylist
     * @Description: the method is to convert the current cursor row to a Playlist
     * @param cursor
     * @return the playlist, or null if the cursor is null or empty
     */
    public static Playlist2 cursorToPlaylist(Cursor cursor) {
        Playlist2 item = null;
        // The guard only checks that rows exist; the getters read whichever row is current, so the
        // caller must already have moved the cursor onto a row.
        if (cursor != null && cursor.getCount() > 0) {
            item = new Playlist2();
            item.setId(cursor.getLong(cursor.getColumnIndex(PlaylistColumns.PROJECTION[0])));
            item.setName(cursor.getString(cursor.getColumnIndex(PlaylistColumns.PROJECTION[1])));
            item.setData(cursor.getString(cursor.getColumnIndex(PlaylistColumns.PROJECTION[2])));
            item.setTagIds(cursor.getString(cursor.getColumnIndex(PlaylistColumns.PROJECTION[3])));
            item.setTagNames(cursor.getString(cursor.getColumnIndex(PlaylistColumns.PROJECTION[4])));
            item.setDescription(cursor.getString(cursor.getColumnIndex(PlaylistColumns.PROJECTION[5])));
            item.setPicUri(cursor.getString(cursor.getColumnIndex(PlaylistColumns.PROJECTION[6])));
            item.setSongCount(cursor.getInt(cursor.getColumnIndex(PlaylistColumns.PROJECTION[7])));
        }
        return item;
    }

    /**
     * @Title: cursorToPlaylists
     * @Description: the method is to convert cursor to List of Playlist, with the favourite
     *               playlist first; the cursor is closed afterwards
     * @param cursor
     * @return categoryEntityList
     */
    public static List<Playlist2> cursorToPlaylists(Cursor cursor) {
        List<Playlist2> categoryEntityList = new ArrayList<Playlist2>();
        Playlist2 favPlaylist = null;
        try {
            // A null or empty cursor yields an empty list, never null.
            if (cursor != null && cursor.getCount() > 0) {

                // moveToNext continues from the cursor's current position, so rows before a
                // position the caller already moved to are skipped.
                while (cursor.moveToNext()) {
                    Playlist2 item = cursorToPlaylist(cursor);
                    if (item != null) {
                        // The match ignores case. If several rows match, only the last one is kept
                        // as the favourite.
                        if ("LenovoLovestPlaylistForMusic201206120432".equalsIgnoreCase(item.getName())) {
                            favPlaylist = item;
                        } else {
                            categoryEntityList.add(item);
                        }
                    }
                }
                if (favPlaylist != null) {
                    // Inserted after the loop so the rest keep cursor order behind it; for
                    // example, rows A, fav, B give fav, A, B.
                    categoryEntityList.add(0, favPlaylist);
                }
            }
        } catch (Exception e) {
            // A failure while reading is printed and swallowed, so the caller gets the rows
            // collected before it, without the favourite moved in.
            e.printStackTrace();
        } finally {
            // Closing here means callers must not use the cursor after this call.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return categoryEntityList;
    }

}
