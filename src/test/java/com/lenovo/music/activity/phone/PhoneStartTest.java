package com.lenovo.music.activity.phone;

import static com.lenovo.music.activity.phone.LocalPagesTest.rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The menu's pages in MainActivity (which com.lenovo.music.StartPathTest reaches from the
 * launcher): each replaces the page in the same frame and lists the store's songs and artists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class PhoneStartTest {

    @Test
    public void mainShowsItsFirstPageAndTheMenuPages() {
        com.lenovo.music.LocalLibrarySingletons.reset();
        FakeMediaStore.install();
        FakeMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(), "Blue Moon", "Alice", "Nights");
        FakeMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(), "Red Sun", "Bob", "Days");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A menu entry replaces the page in the same frame.
        main.switchPageWithExtras(MusicPageType.LOCAL_SEARCH, null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LocalSearchActivity);

        // The local songs page lists the store's songs (between its header and count footer).
        main.switchPageWithExtras(MusicPageType.LOCAL_ALL_SONGS, null);
        Activity songs = null;
        android.widget.ListView list = null;
        for (int i = 0; i < 20 && rows(list) != 2; i++) {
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
        assertEquals(2, rows(list));

        // The artists page lists the store's artists; a tap opens that artist's songs.
        main.switchPageWithExtras(MusicPageType.LOCAL_ARTIST, null);
        android.widget.ListView artists = waitForList(main, R.id.list, 2);
        assertEquals(2, rows(artists));
        artists.performItemClick(null, 0, 0);
        android.widget.ListView artistSongs = waitForList(main, R.id.artist_list, 1);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LocalArtistSongsActivity);
        assertEquals(1, rows(artistSongs));
    }

    @Test
    public void backKeyOnAnArtistsSongsShowsTheArtists() {
        com.lenovo.music.LocalLibrarySingletons.reset();
        FakeMediaStore.install();
        FakeMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(), "Blue Moon", "Alice", "Nights");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        main.switchPageWithExtras(MusicPageType.LOCAL_ARTIST, null);
        waitForList(main, R.id.list, 1).performItemClick(null, 0, 0);
        android.view.View songs = waitForList(main, R.id.artist_list, 1);

        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(main.getLocalActivityManager().getActivity(MusicPageType.LOCAL_ARTIST.getKey())
                .findViewById(R.id.list).isShown());
        assertTrue(!songs.isShown());
    }

    /** The local songs page, opened while the storage is unmounted, lists the songs once it is mounted. */
    @Test
    public void songsPageOpenedWithoutStorageListsTheSongsOnceItIsMounted() {
        com.lenovo.music.LocalLibrarySingletons.reset();
        FakeMediaStore.install();
        FakeMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(), "Blue Moon", "Alice", "Nights");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As the start does before the first page: the local library begins to watch the store.
        com.lenovo.music.InitManager.getInstance(RuntimeEnvironment.getApplication()).init();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        main.switchPageWithExtras(MusicPageType.LOCAL_ALL_SONGS, null);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(
                android.content.Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.parse("file:///sdcard")));
        android.widget.ListView list = waitForList(main, R.id.local_list, 1);
        assertEquals(1, rows(list));
        assertTrue(list.isShown());
    }

    /**
     * Runs the main looper and the store's worker threads until the current page's list shows the
     * given rows (a list filled from an earlier store is refreshed from the current one).
     */
    private static android.widget.ListView waitForList(MainActivity main, int id, int expected) {
        android.widget.ListView list = null;
        for (int i = 0; i < 20 && rows(list) != expected; i++) {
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
