/*
 * load asks the shared local query for the album list under this page's token. The resulting
 * cursor arrives in onLocalList, which binds the album and artist columns to two-line rows. A tap
 * reads the tapped album's row and opens its songs by the album's _id. When the stored name counts
 * as unknown, the unknown-album text is used as the title instead.
 */
package com.lenovo.music.activity.phone;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.lenovo.music.R;
import com.lenovo.music.utils.MusicUtils;

/**
 * Local albums, from the local album store, each with its artist. A tap opens the album's songs.
 */
public class LocalAlbumActivity extends PhoneListPage {

    /** LocalQueryHandler's query types: the album list, and the songs of one album. */
    private static final int QUERY_ALBUMS = 774;
    /**
     * Passed to openSongs with an album's _id to list that album's songs.
     */
    private static final int QUERY_MUSIC_BY_ALBUM = 776;

    private static final int TOKEN = 0x209;


    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.LOCAL_ALBUM;
    }

    @Override
    protected int getTitleId() {
        return R.string.local_albums_title;
    }

    @Override
    protected void load() {
        queryLocal(TOKEN, QUERY_ALBUMS);
    }

    @Override
    protected void onLocalList(Cursor cursor) {
        showList(new SimpleCursorAdapter(LocalAlbumActivity.this,
                android.R.layout.simple_list_item_2, cursor,
                new String[] { "album", "artist" },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0),
                getString(R.string.phone_list_empty));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cursor adapter returns its cursor moved to the tapped row, so the columns read below
        // belong to that album.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor == null) {
            return;
        }
        String name = cursor.getString(cursor.getColumnIndexOrThrow("album"));
        // An unknown stored name is replaced by the localized unknown-album text before it is
        // shown as the title.
        if (MusicUtils.isUnknownName(name)) {
            name = getString(R.string.unknown_album_name);
        }
        openSongs(name, QUERY_MUSIC_BY_ALBUM, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }
}
