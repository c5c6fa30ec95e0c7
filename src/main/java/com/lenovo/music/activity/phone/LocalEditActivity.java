/*
 * load switches the list to multiple choice, shows the edit bar, wires its add and delete buttons,
 * then starts one of two asynchronous queries chosen by the extras. Both queries end in setSongs,
 * which keeps the cursor and shows titles with check boxes. Both buttons read the selection
 * through getCheckedIds, which maps checked positions to _id values in the kept cursor. Adding
 * opens LocalPlaylistAddActivity and finishes on an OK result; deleting runs on a worker thread
 * and finishes on the main thread.
 */
package com.lenovo.music.activity.phone;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.localsource.LocalQueryHandler;
import com.lenovo.music.ui.ToastUtils;

/**
 * Edits a set of local songs: the rows are checked, then added to a playlist (through
 * LocalPlaylistAddActivity) or deleted. The songs come from the extras: a LocalQueryHandler
 * query_type with its tag, or else uri, selection and order_by.
 */
public class LocalEditActivity extends PhoneListPage {

    /** The "mode" of an edit started from an artist's row or songs page. */
    public static final int FROM_ARTIST = 18;

    /**
     * Request code for the playlist-add screen, matched in onActivityResult.
     */
    private static final int REQUEST_ADD = 519;

    /**
     * The shown cursor, read by getCheckedIds and closed in onDestroy.
     */
    private Cursor songs;
    /**
     * Set only on the query_type path, so onDestroy cancels only that query.
     */
    private LocalQueryHandler localQuery;

    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.LOCAL_ARTIST_SONGS;
    }

    @Override
    protected int getTitleId() {
        return R.string.music_edit;
    }

    @Override
    protected void load() {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.edit_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long[] ids = getCheckedIds();
                // With nothing checked, the button does nothing.
                if (ids.length > 0) {
                    Intent intent = new Intent(LocalEditActivity.this, LocalPlaylistAddActivity.class);
                    intent.putExtra("song_ids", ids);
                    startActivityForResult(intent, REQUEST_ADD);
                }
            }
        });
        findViewById(R.id.edit_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final long[] ids = getCheckedIds();
                if (ids.length > 0) {
                    deleteSongs(ids);
                }
            }
        });

        Intent intent = getIntent();
        int queryType = intent.getIntExtra("query_type", 0);
        String tag = intent.getStringExtra("tag");
        // The LocalQueryHandler path needs both a positive query_type and a tag; otherwise the
        // uri, selection and order_by extras are used.
        if (queryType > 0 && tag != null) {
            localQuery = new LocalQueryHandler(this, getContentResolver()) {
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    setSongs(cursor);
                }
            };
            // Token 0 is the one onDestroy cancels; the tag goes in as the query's last argument.
            localQuery.dispatchQuery(0, queryType, null, null, null, null, tag);
        } else {
            Uri uri = intent.getParcelableExtra("uri");
            String order = intent.getStringExtra("order_by");
            // Without a uri extra the external audio table is queried, and an empty order_by
            // becomes null, leaving the order to the provider; only _ID, TITLE and ARTIST are
            // read.
            new AsyncQueryHandler(getContentResolver()) {
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    setSongs(cursor);
                }
            }.startQuery(0, null, uri == null ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : uri,
                    new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST },
                    intent.getStringExtra("selection"), null, TextUtils.isEmpty(order) ? null : order);
        }
    }

    private void setSongs(Cursor cursor) {
        // An answer that arrives while the page is closing is closed here, because it is never
        // kept.
        if (isFinishing()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        songs = cursor;
        // A null cursor gives a null adapter, so the list shows its empty text.
        showList(cursor == null ? null : new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_multiple_choice, cursor,
                new String[] { MediaStore.Audio.Media.TITLE }, new int[] { android.R.id.text1 }, 0),
                getString(R.string.phone_list_empty));
    }

    /**
     * Sizes a buffer by the list's row count, the most rows that can be checked, fills it with the
     * _id of each row whose value is still true, then trims it to the filled count. Example: with
     * five rows, positions 1 and 3 checked and 2 checked then unchecked, the entry for 2 is false
     * and is skipped, so the result has two ids.
     */
    long[] getCheckedIds() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int count = 0;
        long[] ids = new long[listView.getCount()];
        for (int i = 0; checked != null && i < checked.size(); i++) {
            // Positions the cursor cannot move to are skipped, as is everything when songs has not
            // arrived yet.
            if (checked.valueAt(i) && songs != null && songs.moveToPosition(checked.keyAt(i))) {
                ids[count++] = songs.getLong(songs.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            }
        }
        long[] result = new long[count];
        System.arraycopy(ids, 0, result, 0, count);
        return result;
    }

    private void deleteSongs(final long[] ids) {
        // Created on the calling main thread, so the posted result runs there.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The deletion runs off the main thread, and its returned count decides whether
                // the success toast shows.
                final int count = PlaylistUtils.deleteTracks(LocalEditActivity.this, ids);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            ToastUtils.show(LocalEditActivity.this, R.string.delete_success);
                        }
                        // The page finishes whether or not any song was deleted.
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or failed add keeps the page open with its checks.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            // The add screen's optional message is shown only when it is non-empty.
            String tip = data == null ? null : data.getStringExtra("result_string");
            if (!TextUtils.isEmpty(tip)) {
                ToastUtils.show(this, tip);
            }
            finish();
        }
    }

    /**
     * Taps only toggle the row's check through the list's multiple-choice mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending LocalQueryHandler answer before the cursor is closed.
        if (localQuery != null) {
            localQuery.cancel(0);
        }
        if (songs != null) {
            songs.close();
        }
        super.onDestroy();
    }
}
