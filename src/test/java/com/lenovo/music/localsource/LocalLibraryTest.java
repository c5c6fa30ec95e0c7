/*
 * Checks the local library's queries against a fake media store. LocalQueryHandler's completed
 * queries are caught in a map by token: query dispatches one and pumps the main looper until its
 * answer arrives, and column reads one column from every row. The tests fill the store, play
 * records, a playlist and a download row, then check each query's rows, often through
 * PinyinSortCursor or TrackSortCursor. The last check is that after InitManager's init, a new song
 * produces a fresh song-list answer.
 */
package com.lenovo.music.localsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lenovo.music.InitManager;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.localsource.localdata.db.contract.DownloadContract;
import com.lenovo.music.localsource.localdata.db.contract.RecordContract;
import com.lenovo.music.utils.PinyinSortCursor;
import com.lenovo.music.utils.TrackSortCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Once the program has started, songs put into the MediaStore appear in the library's lists, sorted
 * as the screens sort them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLibraryTest {

    /**
     * app is declared before handler, and field initializers run in order, so app is already set
     * when the handler is built.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds completed cursors by token; a later answer for the same token replaces the earlier
     * one.
     */
    private final Map<Integer, Cursor> results = new HashMap<Integer, Cursor>();

    private final LocalQueryHandler handler = new LocalQueryHandler(app, app.getContentResolver()) {
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            results.put(token, cursor);
        }
    };

    /**
     * Removes any old answer for the token first, so the wait cannot end on a stale cursor. It
     * then polls up to 1000 turns of idle plus 10 ms and fails, naming the query type, if nothing
     * came.
     */
    private Cursor query(int token, int type, Object arg) throws InterruptedException {
        results.remove(token);
        handler.dispatchQuery(token, type, null, null, null, null, arg);
        for (int i = 0; i < 1000 && !results.containsKey(token); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Cursor c = results.get(token);
        assertNotNull("no answer to query " + type, c);
        return c;
    }

    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<String>();
        // Rewinds to before the first row, so the whole column is read whatever the cursor's
        // position; getColumnIndexOrThrow fails on an unknown column name.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    @Test
    public void pinyinSortStartsBeforeItsFirstRowAndPutsEmptyTitlesLast() {
        MatrixCursor rows = new MatrixCursor(new String[] {"title"});
        for (String title : new String[] {"a", null, "b"}) {
            rows.addRow(new Object[] {title});
        }
        Cursor sorted = new PinyinSortCursor(rows, "title");
        // A fresh sort cursor sits before its first row, so the first moveToNext lands on "a"; the
        // null title is ordered after both letters.
        assertTrue(sorted.moveToNext());
        assertEquals("a", sorted.getString(0));
        assertEquals(java.util.Arrays.asList("a", "b", null), column(sorted, "title"));
        sorted.close();
    }

    @Test
    public void mediaStoreSongsAreListedBySongArtistAlbumFolderPlaylistRecentAndDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        ContentResolver cr = app.getContentResolver();
        // Three songs: two in /sdcard/Music and one in /sdcard/Other, two by Ann and two on album
        // First. alpha was played at time 100 and Beta at 200, and only Beta has a download row.
        long beta = FakeMediaStore.addSong(cr, "/sdcard/Music/b.mp3", "Beta", "Ann", "First");
        FakeMediaStore.addSong(cr, "/sdcard/Music/z.mp3", "\u5f20\u4e09", "Ann", "Second");
        long alpha = FakeMediaStore.addSong(cr, "/sdcard/Other/a.mp3", "alpha", "Carl", "First");
        ContentValues list = new ContentValues();
        list.put("name", "Mine");
        cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, list);
        ContentValues played = new ContentValues();
        played.put("audio_id", alpha);
        played.put("last_time", 100L);
        cr.insert(RecordContract.CONTENT_URI, played);
        played.put("audio_id", beta);
        played.put("last_time", 200L);
        cr.insert(RecordContract.CONTENT_URI, played);
        ContentValues downloaded = new ContentValues();
        downloaded.put("audio_id", beta);
        downloaded.put("state", 3);
        downloaded.put("is_visiable", 1);
        cr.insert(DownloadContract.CONTENT_URI, downloaded);

        // This query is expected to return all three songs; the pinyin sort puts lower-case alpha
        // before Beta, with the Chinese title after both.
        Cursor songs = query(1, 769, null);
        assertEquals(3, songs.getCount());
        // The song screens show the list through a pinyin sort: Latin and Chinese titles together.
        assertEquals(java.util.Arrays.asList("alpha", "Beta", "\u5f20\u4e09"),
                column(new PinyinSortCursor(songs, MediaStore.Audio.Media.TITLE), "title"));

        // Sorted artists give Ann then Carl. Column 0 of Ann's row is the argument of the next
        // query, which must return her two songs.
        Cursor artists = new PinyinSortCursor(query(2, 771, null), "artist");
        assertEquals(java.util.Arrays.asList("Ann", "Carl"), column(artists, "artist"));
        artists.moveToFirst();
        assertEquals(2, column(query(3, 773, artists.getLong(0)), "title").size());

        Cursor albums = query(4, 774, null);
        assertEquals(2, albums.getCount());
        // Only the album named First is checked: its id from column 0 must yield its two songs.
        albums.moveToPosition(-1);
        while (albums.moveToNext()) {
            if ("First".equals(albums.getString(1))) {
                assertEquals(2, query(5, 776, albums.getLong(0)).getCount());
            }
        }

        Cursor folders = query(6, 777, null);
        // There is one row per folder, with its track count as a string: 2 for /sdcard/Music and 1
        // for /sdcard/Other. The folder query with the trailing slash returns the two Music songs.
        assertEquals(java.util.Arrays.asList("/sdcard/Music", "/sdcard/Other"), column(folders, "_data"));
        assertEquals(java.util.Arrays.asList("2", "1"), column(folders, "number_of_track"));
        assertEquals(2, query(7, 784, "/sdcard/Music/").getCount());

        assertTrue(column(query(8, 785, null), "name").contains("Mine"));
        // The recent screen shows the list through the play-record sort: last played first.
        assertEquals(java.util.Arrays.asList("Beta", "alpha"),
                column(new TrackSortCursor(query(9, 788, null), app), "title"));
        // Over all songs it shows only the played ones, and it starts before its first row.
        Cursor recent = new TrackSortCursor(query(11, 769, null), app);
        // Over all three songs, TrackSortCursor keeps only the two with play records, latest
        // first; the first moveToNext yields Beta, and a reread from the start gives the same two.
        assertTrue(recent.moveToNext());
        assertEquals("Beta", recent.getString(recent.getColumnIndexOrThrow("title")));
        assertEquals(java.util.Arrays.asList("Beta", "alpha"), column(recent, "title"));
        // Expects only Beta, the one song given a download row.
        assertEquals(java.util.Arrays.asList("Beta"), column(query(10, 789, null), "title"));

        // Once the start's init has run, a song added later reaches the open song list by itself.
        InitManager.getInstance(app).init();
        // Waits for init to register a content observer on the media URI; without one, the later
        // insert could go unnoticed.
        for (int i = 0; i < 1000 && shadowOf(cr).getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Clearing the map means the count check passes only on an answer that arrives after Delta
        // is added; it comes through this handler under token 1, with four rows.
        results.clear();
        FakeMediaStore.addSong(cr, "/sdcard/Music/d.mp3", "Delta", "Carl", "Third");
        for (int i = 0; i < 1000 && (results.get(1) == null || results.get(1).getCount() != 4); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(4, results.get(1).getCount());
    }

    @Test
    public void aFolderWithAnUnderscoreListsOnlyItsOwnSongs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        FakeMediaStore.addSong(app.getContentResolver(), "/sdcard/My_Music/a.mp3", "A", "Ann", "First");
        FakeMediaStore.addSong(app.getContentResolver(), "/sdcard/MyXMusic/b.mp3", "B", "Ann", "First");
        // In an SQL LIKE pattern an underscore matches any single character, so MyXMusic would
        // also match an unescaped pattern; only A may be listed.
        assertEquals(java.util.Arrays.asList("A"), column(query(1, 784, "/sdcard/My_Music/"), "title"));
    }
}
