/*
 * Follows the album list's query and tap flow. onLocalList wraps the cursor in a PinyinSortCursor
 * on the artist column and shows it through a DragTapArtistAdapter wired to the drag-tap list's
 * touch listener. The adapter is kept so onActivityResult can redraw the rows when an activity
 * started from this page returns.
 */
package com.lenovo.music.activity.phone;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.music.R;
import com.lenovo.music.plugin.dtlv.DragTapListView;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.PinyinSortCursor;

/**
 * Local artists, from the local artist store, in the drag-and-tap list with the artist row menu
 * (play all, edit, add to playlist, delete). A tap opens the artist's songs.
 */
public class LocalArtistActivity extends PhoneListPage {

    /** LocalQueryHandler's query types: the artist list, and the songs of one artist. */
    private static final int QUERY_ARTISTS = 771;
    /**
     * Package-visible query type; openSongs uses it with an artist's _id to list that artist's
     * songs.
     */
    static final int QUERY_MUSIC_BY_ARTIST = 773;

    private static final int TOKEN = 0x208;

    /**
     * Set on the first list result and null before it, so onActivityResult checks it.
     */
    private DragTapArtistAdapter adapter;

    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.LOCAL_ARTIST;
    }

    @Override
    protected int getTitleId() {
        return R.string.local_artists_title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_local_artist;
    }

    @Override
    protected void load() {
        queryLocal(TOKEN, QUERY_ARTISTS);
    }

    @Override
    protected void onLocalList(Cursor cursor) {
        // Rows are ordered by the pinyin of the artist name; taps read through this sorted cursor
        // because it is the adapter's cursor.
        PinyinSortCursor sortCursor = new PinyinSortCursor(cursor, "artist");
        adapter = new DragTapArtistAdapter(LocalArtistActivity.this,
                R.layout.local_list_drag_tap_item, sortCursor, 0) {
        };
        // The cast needs phone_local_artist, the layout from getLayoutId, to hold a
        // DragTapListView; the adapter gets that list's reset touch listener.
        adapter.setTouchListener(((DragTapListView) listView).resetTouchListener());
        showList(adapter, getString(R.string.phone_list_empty));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor == null) {
            return;
        }
        String name = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
        if (MusicUtils.isUnknownName(name)) {
            name = getString(R.string.unknown_artist_name);
        }
        openSongs(name, QUERY_MUSIC_BY_ARTIST, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            // Any returning activity, whatever its request or result, redraws the rows from the
            // current cursor; the artists are not queried again.
            adapter.notifyDataSetChanged();
        }
    }
}
