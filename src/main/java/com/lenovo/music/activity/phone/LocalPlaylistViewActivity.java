package com.lenovo.music.activity.phone;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;

/**
 * The songs of one local playlist (extras playlist_id and playlist_name), in playlist order. A
 * tap plays the playlist from that song.
 */
public class LocalPlaylistViewActivity extends PhoneListPage {

    private Cursor songs;

    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.LOCAL_PLAYIST_VIEW;
    }

    @Override
    protected int getTitleId() {
        return R.string.sliding_menu_title_local_playlists;
    }

    @Override
    protected void load() {
        String name = getIntent().getStringExtra("playlist_name");
        if (name != null) {
            ((android.widget.TextView) findViewById(R.id.action_bar_title_text)).setText(name);
        }
        long playlistId = getIntent().getLongExtra("playlist_id", -1);
        new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (isFinishing()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                songs = cursor;
                showList(cursor == null ? null : new SimpleCursorAdapter(LocalPlaylistViewActivity.this,
                        android.R.layout.simple_list_item_2, cursor,
                        new String[] { MediaStore.Audio.Playlists.Members.TITLE,
                                MediaStore.Audio.Playlists.Members.ARTIST },
                        new int[] { android.R.id.text1, android.R.id.text2 }, 0),
                        getString(R.string.phone_list_empty));
            }
        }.startQuery(0, null, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] { MediaStore.Audio.Playlists.Members._ID,
                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.Playlists.Members.TITLE,
                        MediaStore.Audio.Playlists.Members.ARTIST },
                null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (songs == null || songs.getCount() == 0) {
            return;
        }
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
        if (songs != null) {
            songs.close();
        }
        super.onDestroy();
    }
}
