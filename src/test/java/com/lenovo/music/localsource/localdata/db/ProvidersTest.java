/*
 * Runs the app's content providers and database helpers under Robolectric through the
 * application's ContentResolver. A shared helper inserts a row, updates it by _id, reads it back
 * and deletes it, and one test applies that helper to seven provider URIs. The other tests do
 * three things: they drive the play-record and queue utilities and check the rows through the
 * resolver; they apply the database helper's upgrade step to a bare in-memory database; and they
 * register a fake media store so the record provider's invalid-entry cleanup can be checked.
 */
package com.lenovo.music.localsource.localdata.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.localsource.localdata.db.contract.OfflineDownloadContract;
import com.lenovo.music.localsource.localdata.db.contract.QueueContract;
import com.lenovo.music.localsource.localdata.db.contract.RecordContract;
import com.lenovo.music.onlinesource.db.LoginUserContract;
import com.lenovo.music.utils.LocalMusicDbUtils;
import com.lenovo.music.utils.PlayRecordDbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The manifest's providers answer insert, query, update and delete through their authorities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes the new row's id from the last path segment of the URI that insert returns, so each
     * provider must answer insert with a URI ending in the id. For example, .../queue/5 gives the
     * selection argument "5". Update and delete must each touch exactly one row, and the URI text
     * is the assertion message so a failure names the provider.
     */
    private void roundTrip(Uri uri, String column, String first, String second) {
        ContentValues values = new ContentValues();
        values.put(column, first);
        Uri row = resolver.insert(uri, values);
        assertNotNull(uri.toString(), row);
        String[] args = {row.getLastPathSegment()};
        // Reusing the same values overwrites the column, so the update carries only the second
        // value.
        values.put(column, second);
        assertEquals(uri.toString(), 1, resolver.update(uri, values, "_id=?", args));
        Cursor c = resolver.query(uri, new String[] {column}, "_id=?", args, null);
        assertTrue(c.moveToFirst());
        assertEquals(second, c.getString(0));
        c.close();
        assertEquals(1, resolver.delete(uri, "_id=?", args));
        // Zero rows after the delete proves it took effect; a null projection is enough since only
        // the count is read.
        c = resolver.query(uri, null, "_id=?", args, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void everyAuthorityServesItsTable() {
        // Each column must exist in its table, and every value goes in as a string, even the times
        // in last_time.
        roundTrip(QueueContract.CONTENT_URI, "track_name", "One", "Two");
        roundTrip(RecordContract.CONTENT_URI, "last_time", "100", "200");
        roundTrip(Uri.parse("content://lemusic_artist/artist"), "name", "Ann", "Bob");
        roundTrip(Uri.parse("content://lemusic_distinguish/distinguish"), "track_name", "Fp", "Fq");
        roundTrip(Uri.parse("content://lemusic_download/download"), "path", "/a.mp3", "/b.mp3");
        roundTrip(OfflineDownloadContract.CONTENT_URI, "track_title", "Off", "Line");
        roundTrip(LoginUserContract.CONTENT_URI, "user_name", "u1", "u2");
    }

    @Test
    public void playsAddUpAndQueueKeepsItsOrderThroughTheDbUtils() {
        Application app = RuntimeEnvironment.getApplication();
        // Audio 7 is played twice and audio 9 once, so the row found for 7 must show play_times 2.
        PlayRecordDbUtils.recordPlay(app, 7);
        PlayRecordDbUtils.recordPlay(app, 7);
        PlayRecordDbUtils.recordPlay(app, 9);
        // The map is keyed by Long, so the key must be 9L; an int 9 would box to Integer and never
        // match.
        assertTrue(PlayRecordDbUtils.queryRecordMap(app).containsKey(9L));
        Cursor c = resolver.query(RecordContract.CONTENT_URI, new String[] {"play_times"}, "audio_id=?",
                new String[] {"7"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c.close();

        // Empties the queue first so the counts returned by saveMusicList below start from
        // nothing.
        LocalMusicDbUtils.deleteAllMusic(app);
        List<MusicItem> queue = new ArrayList<MusicItem>();
        for (long id = 1; id <= 3; id++) {
            MusicItem item = new MusicItem();
            item.setAudioId(id);
            item.setTrackName("t" + id);
            queue.add(item);
        }
        assertEquals(3, LocalMusicDbUtils.saveMusicList(app, queue));
        // An entry already queued is not added twice.
        assertEquals(0, LocalMusicDbUtils.saveMusicList(app, queue.subList(0, 1)));
        // With ids 1, 2 and 3 and last fields 2, 0 and 1, the expected order t2, t3, t1 matches
        // placing each audio id at the position in its last field.
        LocalMusicDbUtils.updateAllOrder(app, "1_0_2|2_0_0|3_0_1");
        List<String> names = new ArrayList<String>();
        for (MusicItem item : LocalMusicDbUtils.queryAllMusic(app)) {
            names.add(item.getTrackName());
        }
        assertEquals(Arrays.asList("t2", "t3", "t1"), names);
    }

    @Test
    public void upgradeFromVersionFourAddsTheDownloadColumnOnce() {
        // An in-memory database whose download table has only _id and path. The upgrade from 4 to
        // 9 must add is_visiable, or the insert below throws and fails the test.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY, path TEXT)");
        LeMusicDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(db, 4, 9);
        db.execSQL("INSERT INTO download (is_visiable) VALUES (1)");
        db.close();
    }

    @Test
    public void checkInvalidKeepsEveryPlayOfASongStillOnTheDevice() {
        org.robolectric.Robolectric.setupContentProvider(com.lenovo.music.activity.pad.FakeMediaStore.class,
                android.provider.MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        long id = com.lenovo.music.activity.pad.FakeMediaStore.addSong(resolver, "Song", "Ann", "Al");
        values.put("audio_id", id);
        resolver.insert(RecordContract.CONTENT_URI, values);
        resolver.insert(RecordContract.CONTENT_URI, values);
        // Deleting through the check-invalid URI with no selection must leave both rows, since
        // their song is still in the media store.
        resolver.delete(RecordContract.CHECK_INVALID_URI, null, null);
        Cursor c = resolver.query(RecordContract.CONTENT_URI, null, "audio_id=?", new String[] {"" + id}, null);
        assertEquals(2, c.getCount());
        c.close();
    }
}
