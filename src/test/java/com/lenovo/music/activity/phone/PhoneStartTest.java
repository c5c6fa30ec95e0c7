package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.localsource.LegacyMediaStore;
import com.lenovo.music.utils.MusicPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone start: the bootstrap screen (guide already seen) opens MainActivity, which holds the
 * sliding menu and shows its first page; the menu's pages come up inside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class PhoneStartTest {

    @Test
    public void bootstrapOpensMainWithItsFirstPage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        LegacyMediaStore.install();
        LegacyMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(),
                "/sdcard/Music/a.mp3", "Blue Moon", "Alice", "Nights");
        LegacyMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(),
                "/sdcard/Music/b.mp3", "Red Sun", "Bob", "Days");
        MusicPreferences.putBoolean2(RuntimeEnvironment.getApplication(), "welcome_v3.0.x_tip", true);
        MusicPreferences.putBoolean2(RuntimeEnvironment.getApplication(), "cta_v3.0.x_tip", true);

        BootstrapActivityForPhone bootstrap = Robolectric.buildActivity(BootstrapActivityForPhone.class,
                new Intent("com.lenovo.music.activity.phone.BootstrapActivityForPhone")).setup().get();
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(bootstrap).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(main, MusicApp.getMainActivity());
        assertNotNull(((com.lenovo.music.plugin.sm.SlidingMenu) main.findViewById(R.id.sliding_layout)).getMenu());
        Activity first = main.getLocalActivityManager().getCurrentActivity();
        Class<?> expected = MusicApp.getAppEnvironment().isFullVersion()
                ? MyMusicActivity.class : LocalAllSongsActivity.class;
        assertTrue(expected.isInstance(first));

        // A menu entry replaces the page in the same frame.
        main.switchPageWithExtras(MusicPageType.LOCAL_SEARCH, null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LocalSearchActivity);

        // The local songs page lists the store's songs (between its header and count footer).
        main.switchPageWithExtras(MusicPageType.LOCAL_ALL_SONGS, null);
        Activity songs = null;
        android.widget.ListView list = null;
        for (int i = 0; i < 20 && (list == null || list.getAdapter() == null); i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            songs = main.getLocalActivityManager().getCurrentActivity();
            list = (android.widget.ListView) songs.findViewById(R.id.local_list);
        }
        assertTrue(songs instanceof LocalAllSongsActivity);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // The artists page lists the store's artists; a tap opens that artist's songs.
        main.switchPageWithExtras(MusicPageType.LOCAL_ARTIST, null);
        android.widget.ListView artists = waitForList(main, R.id.list);
        assertEquals(2, artists.getAdapter().getCount());
        artists.performItemClick(null, 0, 0);
        android.widget.ListView artistSongs = waitForList(main, R.id.artist_list);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LocalArtistSongsActivity);
        assertEquals(1, artistSongs.getAdapter().getCount() - artistSongs.getHeaderViewsCount()
                - artistSongs.getFooterViewsCount());
    }

    /** Runs the main looper and the store's worker threads until the current page's list is filled. */
    private static android.widget.ListView waitForList(MainActivity main, int id) {
        android.widget.ListView list = null;
        for (int i = 0; i < 20 && (list == null || list.getAdapter() == null); i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            list = (android.widget.ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(id);
        }
        return list;
    }
}
