/*
 * load creates the query handler, shows the search field and calls search with the trimmed text
 * after each edit. search records the keyword and cancels any pending query. An empty keyword
 * clears the list; otherwise search starts a LIKE query over title, artist and album, passing the
 * keyword as the cookie. Answers whose cookie no longer equals keyword are closed and dropped.
 * Every other answer reaches setSongs, which closes the earlier cursor before keeping and showing
 * the new one.
 */
package com.lenovo.music.activity.phone;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;

/**
 * Searches the local songs by title, artist or album as the keyword is typed. A tap plays the
 * found songs from that one; an empty keyword clears the list.
 */
public class LocalSearchActivity extends PhoneListPage {

    /**
     * Only rows with IS_MUSIC = 1 match, and all three placeholders take the same "%keyword%"
     * pattern, so a match in any one column is enough. Example: "ab" matches the title "Cab Ride"
     * or the artist "Abba".
     */
    private static final String SELECTION = MediaStore.Audio.Media.IS_MUSIC + "=1 AND ("
            + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST
            + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?)";

    /**
     * Every search uses token 0, so cancelOperation(0) drops the one pending query.
     */
    private AsyncQueryHandler queryHandler;
    private Cursor songs;
    /**
     * The latest trimmed keyword, compared with each answer's cookie and used in the empty text.
     */
    private String keyword;

    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.LOCAL_SEARCH;
    }

    @Override
    protected int getTitleId() {
        return R.string.local_music_menu_local_search;
    }

    @Override
    protected void load() {
        queryHandler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // Only the answer to the latest keyword is shown.
                if (isFinishing() || !TextUtils.equals((String) cookie, keyword)) {
                    // A stale answer is closed here, because it is never kept.
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                setSongs(cursor);
            }
        };
        EditText searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        // No query runs until something is typed, so the loading view is hidden at once.
        loadingView.setVisibility(View.GONE);
    }

    void search(String text) {
        keyword = text;
        // Cancelling stops an older query that has not run yet; an answer already delivered is
        // caught by the cookie check.
        queryHandler.cancelOperation(0);
        if (TextUtils.isEmpty(text)) {
            setSongs(null);
            return;
        }
        // The keyword is inserted as typed, so a % or _ in it acts as a LIKE wildcard.
        String like = "%" + text + "%";
        // Results are ordered by title, and _ID comes first in the projection, which onItemClick
        // reads as column 0.
        queryHandler.startQuery(0, text, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST },
                SELECTION, new String[] { like, like, like }, MediaStore.Audio.Media.TITLE);
    }

    private void setSongs(Cursor cursor) {
        // The previous cursor is closed first; the adapter that showed it is replaced by showList
        // in this same call.
        if (songs != null) {
            songs.close();
        }
        songs = cursor;
        showList(cursor == null ? null : new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_2, cursor,
                new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0),
                TextUtils.isEmpty(keyword) ? "" : getString(R.string.search_result_empty_tip, keyword));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (songs == null || songs.getCount() == 0) {
            return;
        }
        // The queue holds every found song in title order, and the tapped position is the starting
        // index.
        long[] ids = new long[songs.getCount()];
        for (int i = 0; i < ids.length; i++) {
            songs.moveToPosition(i);
            ids[i] = songs.getLong(0);
        }
        PlayProxy.playIds(this, ids, position, false);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending search before the cursor is closed.
        queryHandler.cancelOperation(0);
        if (songs != null) {
            songs.close();
        }
        super.onDestroy();
    }
}
