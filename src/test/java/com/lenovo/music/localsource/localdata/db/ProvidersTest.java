package com.lenovo.music.localsource.localdata.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.music.localsource.localdata.db.contract.OfflineDownloadContract;
import com.lenovo.music.localsource.localdata.db.contract.QueueContract;
import com.lenovo.music.localsource.localdata.db.contract.RecordContract;
import com.lenovo.music.onlinesource.db.LoginUserContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest's providers answer insert, query, update and delete through their authorities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void roundTrip(Uri uri, String column, String first, String second) {
        ContentValues values = new ContentValues();
        values.put(column, first);
        Uri row = resolver.insert(uri, values);
        assertNotNull(uri.toString(), row);
        String[] args = {row.getLastPathSegment()};
        values.put(column, second);
        assertEquals(uri.toString(), 1, resolver.update(uri, values, "_id=?", args));
        Cursor c = resolver.query(uri, new String[] {column}, "_id=?", args, null);
        assertTrue(c.moveToFirst());
        assertEquals(second, c.getString(0));
        c.close();
        assertEquals(1, resolver.delete(uri, "_id=?", args));
        c = resolver.query(uri, null, "_id=?", args, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void everyAuthorityServesItsTable() {
        roundTrip(QueueContract.CONTENT_URI, "track_name", "One", "Two");
        roundTrip(RecordContract.CONTENT_URI, "last_time", "100", "200");
        roundTrip(Uri.parse("content://lemusic_artist/artist"), "name", "Ann", "Bob");
        roundTrip(Uri.parse("content://lemusic_distinguish/distinguish"), "track_name", "Fp", "Fq");
        roundTrip(Uri.parse("content://lemusic_download/download"), "path", "/a.mp3", "/b.mp3");
        roundTrip(OfflineDownloadContract.CONTENT_URI, "track_title", "Off", "Line");
        roundTrip(LoginUserContract.CONTENT_URI, "user_name", "u1", "u2");
    }

    @Test
    public void recordInsertUpdateAddsPlays() {
        ContentValues values = new ContentValues();
        values.put("audio_id", 7L);
        values.put("last_time", 1L);
        values.put("play_times", 4);
        Uri first = resolver.insert(RecordContract.INSERT_UPDATE_URI, values);
        values.put("play_times", 1);
        values.put("last_time", 2L);
        Uri second = resolver.insert(RecordContract.INSERT_UPDATE_URI, values);
        assertEquals(first.getLastPathSegment(), second.getLastPathSegment());
        Cursor c = resolver.query(RecordContract.CONTENT_URI, new String[] {"play_times"}, "audio_id=?",
                new String[] {"7"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(5, c.getInt(0));
        c.close();
    }
}
