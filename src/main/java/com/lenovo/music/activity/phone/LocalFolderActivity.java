package com.lenovo.music.activity.phone;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.lenovo.music.R;

/**
 * The folders that hold local songs, each with its path. A tap opens the folder's songs.
 */
public class LocalFolderActivity extends PhoneListPage {

    /** LocalQueryHandler's query types: the folder list, and the songs of one folder. */
    private static final int QUERY_FOLDERS = 777;
    private static final int QUERY_MUSIC_BY_FOLDER = 784;

    private static final int TOKEN = 0x20a;


    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.LOCAL_FOLDER;
    }

    @Override
    protected int getTitleId() {
        return R.string.local_folders_title;
    }

    @Override
    protected void load() {
        queryLocal(TOKEN, QUERY_FOLDERS);
    }

    @Override
    protected void onLocalList(Cursor cursor) {
        showList(new SimpleCursorAdapter(LocalFolderActivity.this,
                android.R.layout.simple_list_item_2, cursor,
                new String[] { "name", "_data" },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0),
                getString(R.string.phone_list_empty));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        if (cursor == null) {
            return;
        }
        // The folder's songs are looked up by its path with a trailing '/'.
        openSongs(cursor.getString(cursor.getColumnIndexOrThrow("name")), QUERY_MUSIC_BY_FOLDER,
                cursor.getString(cursor.getColumnIndexOrThrow("_data")) + "/");
    }
}
