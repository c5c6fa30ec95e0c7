/*
 * load sets the title from playlist_name and starts an asynchronous query of the playlist's
 * members in the playlist's default order. The first non-null answer creates a DragTapAdapterMain
 * in playlist mode for this playlist. Later answers, started from the adapter's onContentChanged,
 * hand their cursor to that same adapter. The newest cursor is kept in songs, which the tap
 * handler reads to build the play queue and which onDestroy closes.
 */
package com.lenovo.music.activity.phone;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.plugin.dtlv.DragTapListView;

/**
 * The songs of one local playlist (extras playlist_id and playlist_name), in playlist order, in
 * the drag-and-tap list with the playlist's row menu (its remove item takes the song out of the
 * playlist). A tap plays the playlist from that song.
 */
public class LocalPlaylistViewActivity extends PhoneListPage {

    /**
     * The latest member cursor, shared by the query callback, onItemClick and onDestroy.
     */
    private Cursor songs;
    /**
     * Created on the first non-null answer and reused after it; null until then.
     */
    private DragTapAdapterMain adapter;

    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.LOCAL_PLAYIST_VIEW;
    }

    @Override
    protected int getTitleId() {
        return R.string.sliding_menu_title_local_playlists;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_local_artist;
    }

    @Override
    protected void load() {
        String name = getIntent().getStringExtra("playlist_name");
        if (name != null) {
            ((android.widget.TextView) findViewById(R.id.action_bar_title_text)).setText(name);
        }
        // The value is -1 when the extra is missing, and the member query then runs for playlist
        // -1.
        final long playlistId = getIntent().getLongExtra("playlist_id", -1);
        new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // An answer that arrives while the page is closing is closed here, because it is
                // never kept.
                if (isFinishing()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                // songs takes the new cursor before changeCursor closes the old one, so songs
                // never refers to a closed cursor.
                songs = cursor;
                if (cursor != null && adapter != null) {
                    // The reload after a change: the adapter closes the rows it showed.
                    adapter.changeCursor(cursor);
                } else if (cursor != null) {
                    adapter = new DragTapAdapterMain(LocalPlaylistViewActivity.this,
                            R.layout.local_list_drag_tap_item, cursor, listView) {
                        @Override
                        public void onDragTapped(int position) {
                            // A drag-tap on a row scrolls the list to that position.
                            PlaylistUtils.scrollListToPosition(listView, position);
                        }

                        @Override
                        public boolean isPlaylistMode() {
                            return true;
                        }

                        @Override
                        public long getPlaylistId() {
                            return playlistId;
                        }

                        @Override
                        public int getColumnOffset() {
                            // The offset handed to the adapter is the list's header count.
                            return listView.getHeaderViewsCount();
                        }

                        @Override
                        protected void onContentChanged() {
                            // A member added or removed: the playlist is read again.
                            load();
                        }
                    };
                    adapter.setTouchListener(((DragTapListView) listView).resetTouchListener());
                }
                // A null answer passes no adapter, so the empty text shows even if an adapter
                // already exists.
                showList(cursor == null ? null : adapter, getString(R.string.phone_list_empty));
            }
        }.startQuery(0, null, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] { MediaStore.Audio.Playlists.Members._ID,
                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.Playlists.Members.TITLE,
                        MediaStore.Audio.Playlists.Members.ARTIST,
                        MediaStore.Audio.Playlists.Members.ALBUM },
                null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (songs == null || songs.getCount() == 0) {
            return;
        }
        // The queue holds the audio id of every member in playlist order, and the tapped position
        // is the starting index. Example: with three members, a tap on position 1 plays a queue of
        // three ids starting at the second one.
        long[] ids = new long[songs.getCount()];
        int column = songs.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        for (int i = 0; i < ids.length; i++) {
            songs.moveToPosition(i);
            ids[i] = songs.getLong(column);
        }
        PlayProxy.playIds(this, ids, position, false);
    }

    @Override
    protected void onDestroy() {
        // Only the latest cursor is closed here; the earlier ones were closed by changeCursor.
        if (songs != null) {
            songs.close();
        }
        super.onDestroy();
    }
}
