/*
 * Drives the pad's popup windows over a fake media store, reading each window from the
 * application's latest popup. find and click work on fresh row views built by the adapter rather
 * than on laid-out children, so nothing needs a layout pass. latest settles the fake store before
 * reading the popup, so queries a click started are finished. The first test adds a song to a
 * playlist from a song row's menu; the second fills an empty play queue from the add-list window.
 */
package com.lenovo.music.activity.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.business.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pad's detail windows show their data, and their main buttons add songs or play them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = ShadowSandboxAuthority.class)
public class PadWindowsTest {

    /**
     * Settling first lets the store's pending work run before the newest popup is taken, so a
     * window opened by that work is the one returned.
     */
    private static PopupWindow latest() {
        FakeMediaStore.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Returns the first position whose row has a textId view reading text, or -1. Each call builds
     * a new view for every row, so the returned index, not a view, is what callers keep.
     */
    private static int find(AdapterView<?> list, int textId, String text) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            TextView t = (TextView) a.getView(i, null, list).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The position is passed as the item id too, which is only correct for adapters whose ids
     * match positions.
     */
    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(((ListAdapter) list.getAdapter()).getView(position, null, list), position,
                position);
    }

    @Test
    public void songMenuAddsTheSongToAPlaylistOfTheWindow() {
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        FakeMediaStore.addSong(cr, "Alpha", "Ann", "First");
        ContentValues v = new ContentValues();
        v.put("name", "Road");
        v.put("_data", "/sdcard/Road");
        // The playlist's id is the last segment of the returned URI, and the members query below
        // builds its URI from that id.
        Uri road = cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
        // Reset before the activity is built, as the second test's failure message also reports
        // this flag.
        MusicApp.initialized = false;

        AllSongsActivity activity = Robolectric.buildActivity(AllSongsActivity.class).setup().get();
        FakeMediaStore.settle();
        AdapterView<?> songs = (AdapterView<?>) activity.findViewById(R.id.detailed_songs_listview);
        // The row is built by the adapter, and its arrow and menu buttons are clicked on that same
        // view, so the menu acts on the Alpha row.
        View row = ((ListAdapter) songs.getAdapter()).getView(
                find(songs, R.id.songlist_song_name_text, "Alpha"), null, songs);
        row.findViewById(R.id.songlist_arrow_button).performClick();
        row.findViewById(R.id.songlist_menu_addto_playlist).performClick();
        PopupWindow window = latest();
        assertTrue(window instanceof LocalMyPlaylistsWindow);

        AdapterView<?> grid = (AdapterView<?>) window.getContentView().findViewById(R.id.grid_list_view);
        int at = find(grid, R.id.TextViewline1, "Road");
        assertTrue(at >= 0);
        click(grid, at);
        // Exactly one member row must exist, meaning the click added Alpha once and added nothing
        // else.
        Cursor c = cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                Long.parseLong(road.getLastPathSegment())), null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void emptyQueueWindowAddsSongsFromTheStore() throws Exception {
        // The queue is a singleton, kept from an earlier test's application.
        java.lang.reflect.Field q = QueueManager.class.getDeclaredField("instance");
        q.setAccessible(true);
        // Clearing the static field with null makes the next getInstance build a queue bound to
        // this test's application.
        q.set(null, null);
        FakeMediaStore.install();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        FakeMediaStore.addSong(cr, "Alpha", "Ann", "First");
        FakeMediaStore.addSong(cr, "Beta", "Bob", "Second");
        Robolectric.buildService(MusicService.class).create();
        FakeMediaStore.settle();
        // Cleared after the service and store settle, so songs loaded at start-up cannot leave the
        // queue non-empty.
        QueueManager.getInstance(RuntimeEnvironment.getApplication()).clearQueue();

        // The navigation screen registers the queue receivers that the window listens to.
        Robolectric.buildActivity(NavigationActivity.class).setup();
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        FakeMediaStore.settle();
        player.findViewById(R.id.mediaplay_list_iv).performClick();
        PopupWindow queue = latest();
        assertTrue(queue instanceof PlaylistDetailedWindowMedia);
        // The failure message holds the queue size, the window's header text and the init flag, to
        // explain why the empty view is hidden.
        assertEquals("q=" + QueueManager.getInstance(player).getQueue().size() + " " + ((TextView) queue.getContentView().findViewById(R.id.media_list_item)).getText() + " " + MusicApp.initialized, View.VISIBLE, queue.getContentView().findViewById(R.id.empty_view).getVisibility());

        queue.getContentView().findViewById(R.id.media_add_list).performClick();
        PopupWindow add = latest();
        assertTrue(add instanceof LocalAddListWindow);
        AdapterView<?> list = (AdapterView<?>) add.getContentView().findViewById(R.id.detailed_listview);
        int beta = find(list, R.id.songlist_song_name_text, "Beta");
        assertTrue(beta >= 0 && find(list, R.id.songlist_song_name_text, "Alpha") >= 0);
        // Selects only Beta, so after the add button exactly one song must reach the queue.
        click(list, beta);
        add.getContentView().findViewById(R.id.toolbar_add_button).performClick();
        FakeMediaStore.settle();
        assertEquals(1, QueueManager.getInstance(player).getQueue().size());
        // The queue window's own list must also show the single entry, so the window refreshed
        // after the add.
        assertEquals(1, ((AdapterView<?>) queue.getContentView().findViewById(R.id.mediaplay_playlist))
                .getAdapter().getCount());
    }
}
