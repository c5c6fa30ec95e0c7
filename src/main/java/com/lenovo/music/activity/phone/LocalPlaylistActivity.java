/*
 * load queries the playlists under this page's token. onLocalList shows their names through a view
 * binder that swaps the love playlist's stored name for the favourites title. A tap passes the
 * playlist's _id and its shown name to the main activity, which replaces this page with the
 * playlist view.
 */
package com.lenovo.music.activity.phone;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;

/**
 * The local playlists, from the playlist store. A tap opens the playlist's songs.
 */
public class LocalPlaylistActivity extends PhoneListPage {

    /** LocalQueryHandler's query type for the playlist list. */
    private static final int QUERY_PLAYLISTS = 785;

    private static final int TOKEN = 0x20b;


    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.LOCAL_PLAYLIST;
    }

    @Override
    protected int getTitleId() {
        return R.string.sliding_menu_title_local_playlists;
    }

    @Override
    protected void load() {
        queryLocal(TOKEN, QUERY_PLAYLISTS);
    }

    @Override
    protected void onLocalList(Cursor cursor) {
        // Only the name column is bound, and it goes to text1.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(LocalPlaylistActivity.this,
                android.R.layout.simple_list_item_1, cursor,
                new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
        // As my music's list: the love playlist's stored name shows as the favourites title.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int column) {
                ((TextView) view).setText(shownName(c.getString(column)));
                // Returning true tells SimpleCursorAdapter that the binder set the text, so its
                // default binding is skipped.
                return true;
            }
        });
        showList(adapter, getString(R.string.phone_list_empty));
    }

    /**
     * Any other name, null included, is returned unchanged, because equals is called on the
     * constant.
     */
    private String shownName(String name) {
        return PlaylistUtils.LOVE_PLAYLIST_NAME.equals(name) ? getString(R.string.local_music_lovelist) : name;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        // Without the inherited main activity the tap does nothing.
        if (cursor == null || mainActivity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("playlist_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        // The shown name is passed, so the playlist view's title matches the tapped row.
        bundle.putString("playlist_name", shownName(cursor.getString(cursor.getColumnIndexOrThrow("name"))));
        mainActivity.replacePage(MusicPageType.LOCAL_PLAYIST_VIEW, bundle);
    }
}
