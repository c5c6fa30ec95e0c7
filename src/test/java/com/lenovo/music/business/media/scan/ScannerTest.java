package com.lenovo.music.business.media.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.activity.phone.LocalScannerActivity;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.utils.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scan started from the scanner screen, over the chosen folder or else the device's volumes:
 * new songs are added through the device's media scanner, known unchanged songs are counted as
 * they are, short and AMR songs are left out of the count while the filters are on, and songs
 * whose files are gone leave the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeMediaStore.DeviceScanner.class, com.lenovo.music.activity.pad.ShadowSandboxAuthority.class})
public class ScannerTest {

    /** A song file whose length in ms the device's media reader tells (the file holds it as its text). */
    private static File song(File dir, String name, String length) throws IOException {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(length);
        w.close();
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, length);
        return f;
    }

    private static List<String> paths(ContentResolver cr) {
        List<String> paths = new ArrayList<String>();
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_data"},
                null, null, null);
        while (c.moveToNext()) {
            paths.add(new File(c.getString(0)).getName());
        }
        c.close();
        Collections.sort(paths);
        return paths;
    }

    /** Songs in the chosen folder and the store as a test asks; returns the scanner screen. */
    private static LocalScannerActivity prepare(Application app) throws IOException {
        Singletons.reset(ScanPreferences.class);
        ContentResolver cr = app.getContentResolver();
        FakeMediaStore.install();
        File dir = new File(app.getExternalFilesDir(null), "Music");
        new File(dir, "sub").mkdirs();
        // Known to the store and unchanged since.
        File known = song(dir, "known.mp3", "200000");
        long id = FakeMediaStore.addSong(cr, known.getPath(), "Known", "Ann", "First");
        ContentValues v = new ContentValues();
        v.put("date_modified", known.lastModified() / 1000);
        cr.update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), v,
                "_id=?", new String[] {String.valueOf(id)});
        // In the store, but its file is gone.
        FakeMediaStore.addSong(cr, new File(dir, "gone.mp3").getPath(), "Gone", "Ann", "First");
        // Outside the chosen folder: not this scan's business.
        FakeMediaStore.addSong(cr, "/sdcard/Other/away.mp3", "Away", "Bob", "Second");
        song(new File(dir, "sub"), "new.mp3", "180000");
        song(dir, "short.mp3", "30000");
        song(dir, "ring.amr", "90000");
        song(dir, ".hidden.mp3", "180000");
        song(dir, "empty.mp3", "");
        song(dir, "notes.txt", "180000");
        MusicUtils.saveString(app, "scan_folder_key", dir.getPath());
        return Robolectric.buildActivity(LocalScannerActivity.class).setup().get();
    }

    /** Clicks the scan button and waits until the screen shows the given count. */
    private static String scan(Application app, LocalScannerActivity screen, int expected) {
        screen.findViewById(R.id.scan_btn).performClick();
        TextView count = (TextView) screen.findViewById(R.id.scan_song_count);
        String done = app.getResources().getQuantityString(R.plurals.scan_songs_count, expected, expected);
        for (int i = 0; i < 100 && !done.equals(count.getText().toString()); i++) {
            FakeMediaStore.settle();
        }
        return count.getText().toString();
    }

    @Test
    public void scanAddsNewSongsCountsLongOnesAndDropsDeletedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalScannerActivity screen = prepare(app);
        assertEquals("2 songs found", scan(app, screen, 2));
        // known and new count; short (under a minute) and ring (an AMR file) are filtered.
        assertEquals("[away.mp3, known.mp3, new.mp3, short.mp3]", paths(app.getContentResolver()).toString());
    }

    @Test
    public void noFolderChosenScansTheVolumesAndFiltersOffCountEverySong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalScannerActivity screen = prepare(app);
        // No folder chosen: the device's volumes are scanned, here one volume of the Music folder.
        MusicUtils.saveString(app, "scan_folder_key", "");
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("music", new File(app.getExternalFilesDir(null), "Music"), "Music",
                        UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        // As the scan settings screen sets them.
        ScanPreferences.getInstance(app).setFilterDuration(false);
        ScanPreferences.getInstance(app).setFilterMimeType(false);
        assertEquals("4 songs found", scan(app, screen, 4));
        // A song on no volume is gone too.
        assertEquals("[known.mp3, new.mp3, ring.amr, short.mp3]", paths(app.getContentResolver()).toString());
    }

    @Test
    public void theResultButtonOpensAllSongsWithTheScannedSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.lenovo.music.LocalLibrarySingletons.reset();
        prepare(app);
        // As the start does before the first page: the local library begins to watch the store.
        com.lenovo.music.InitManager.getInstance(app).init();
        com.lenovo.music.activity.phone.MainActivity main = Robolectric.buildActivity(
                com.lenovo.music.activity.phone.MainActivity.class).setup().get();
        main.replacePage(com.lenovo.music.activity.phone.MusicPageType.LOCAL_ALL_SONGS, null);
        android.widget.ListView songs = null;
        for (int i = 0; i < 20 && (songs == null || songs.getAdapter() == null); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            FakeMediaStore.settle();
            songs = (android.widget.ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.local_list);
        }
        LocalScannerActivity screen = Robolectric.buildActivity(LocalScannerActivity.class).setup().get();
        assertEquals("2 songs found", scan(app, screen, 2));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        screen.findViewById(R.id.scan_btn).performClick();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 20 && !titles.contains("new"); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            FakeMediaStore.settle();
            songs = (android.widget.ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.local_list);
            titles.clear();
            for (int row = songs.getHeaderViewsCount(); row < songs.getCount() - songs.getFooterViewsCount(); row++) {
                Cursor c = (Cursor) songs.getItemAtPosition(row);
                titles.add(c.getString(c.getColumnIndexOrThrow("title")));
            }
        }
        Collections.sort(titles);
        // The gone song has left and the new one come; Away lies outside the chosen folder, short.mp3 is filtered.
        assertEquals("[Known, new]", titles.toString());
    }
}
