/*
 * Drives the online artist pages through MainActivity against a catalogue server started for each
 * test: artist types, an artist list narrowed by initial, an artist's songs and albums, an album's
 * songs, artist search and the new albums list. setUp resets shared playback and catalogue
 * singletons, starts the server, fakes mounted storage with free space and playable media, clears
 * the local library, allows online listening on any network, creates the music service and only
 * then builds the main screen. Pages are child activities of the main screen and load
 * asynchronously, so each step switches or clicks and then polls with waitFor until the expected
 * page and rows appear. tearDown clears the API host property, stops the server and resets the
 * catalogue again.
 */
package com.lenovo.music.activity.phone;

import static com.lenovo.music.activity.phone.LocalPagesTest.rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

import com.lenovo.music.CatalogueServer;

import stubs.baiduapi.ApiServer;

/**
 * The online artist pages, reached from MainActivity as the menu reaches them: artist types, an
 * artist list, an artist's songs and albums, an album's songs; and the new albums list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class OnlineArtistPagesTest {

    /**
     * Replaced in each setUp and stopped in tearDown.
     */
    private ApiServer server;
    private Application app;
    /**
     * Hosts every page under test; page() reads the current one from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared so an audio id left by an earlier test cannot satisfy a playback wait here.
        Singletons.resetPlayback();
        // Reset before the server starts, so catalogue objects are rebuilt with this test's
        // application.
        resetCatalogue();
        server = CatalogueServer.start(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 total, free and available blocks for external storage, so any
        // free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Every media source reports a 3000 ms duration with no preparation delay, so playback can
        // start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        com.lenovo.music.LocalLibrarySingletons.reset();
        FakeMediaStore.install();
        // Lifted so playing catalogue songs does not depend on the emulated network type.
        MusicApp.getSettings().setOnlineListenOnlyWifi(false);
        // Created in this test's application before any page asks to play.
        Robolectric.buildService(MusicService.class).create();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
        // Later tests get catalogue objects of their own application.
        resetCatalogue();
    }

    /** The catalogue objects keep the application (and cache database) of the test that built them. */
    private static void resetCatalogue() {
        // Resetting each listed class makes it build its instance again with the application of
        // the next test that uses it.
        Singletons.resetOnline();
        Singletons.reset(com.lenovo.music.onlinesource.manager.ManagerFactory.class,
                com.lenovo.music.onlinesource.manager.ArtistManager2.class,
                com.lenovo.music.onlinesource.manager.MusicSourceManager.class,
                com.baidu.music.onlinedata.AlbumManager.class,
                com.baidu.music.onlinedata.ArtistManager.class,
                com.lenovo.music.onlinesource.impl.ArtistImpl.class,
                com.lenovo.music.onlinesource.impl.AlbumImpl.class,
                com.lenovo.music.onlinesource.cache.db.CacheDatabase.class,
                com.lenovo.music.onlinesource.cache2.DataCache.class);
    }

    private static void idle() throws InterruptedException {
        // Advances the simulated clock by 100 ms, running tasks posted with delays, and the real
        // sleep lets background threads move on.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(10);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 500 rounds, about 50 simulated seconds, without failing; the assertion
        // that follows each wait reports the timeout.
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
        }
    }

    private Activity page() {
        // The main screen runs its pages as embedded activities, so the current one is the page
        // being tested.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Waits until the current page is of the given class and its list shows rows; returns the list. */
    private ListView listOf(final Class<?> type, final ListView fixed, final int id) throws Exception {
        // A one-element array lets the lambda store the list it finds. When a fixed list is given
        // it is polled as it is and the id is unused; otherwise the list is looked up again on
        // each poll, because the wanted page may not be current yet.
        final ListView[] list = new ListView[] {fixed};
        waitFor(() -> {
            if (fixed == null) {
                list[0] = type.isInstance(page()) ? (ListView) page().findViewById(id) : null;
            }
            return rows(list[0]) > 0;
        });
        // Checked again after the wait, which can end without the page appearing; the message
        // names the expected class.
        assertTrue(type.getSimpleName(), type.isInstance(page()));
        return list[0];
    }

    private static String line1(ListView list, int row) {
        // Skips the list's header rows, so row 0 is the first data row.
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list)
                .findViewById(R.id.line1)).getText().toString();
    }

    @Test
    public void artistTypesLeadToAnArtistsSongsAndAlbums() throws Exception {
        main.switchPageWithExtras(MusicPageType.ONLINE_ARTIST_TYPE, null);
        waitFor(() -> page() instanceof LeOnlineArtistTypeActivity
                && ((TextView) ((android.view.ViewGroup) page().findViewById(R.id.artist_picture_view)).getChildAt(0)
                        .findViewById(R.id.artist_type_pic_name)).getText().length() > 0);
        TextView first = (TextView) ((android.view.ViewGroup) page().findViewById(R.id.artist_picture_view))
                .getChildAt(0).findViewById(R.id.artist_type_pic_name);
        assertEquals("Lin Qiao", first.getText().toString());

        // Chinese women singers: the catalogue's two, most popular first.
        page().findViewById(R.id.artist_type_chwoman_view).performClick();
        ListView artists = listOf(LeOnlineArtistActivity.class, null, android.R.id.list);
        assertEquals(2, rows(artists));
        assertEquals("Mei Han", line1(artists, 1));
        // The letter menu narrows the list to the artists under that initial.
        page().findViewById(R.id.action_bar_artist).performClick();
        android.widget.GridView letters = (android.widget.GridView) shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.artist_pop_gridview);
        // "M" is the thirteenth letter but sits at index 13, so one grid entry comes before "A".
        assertEquals("M", letters.getAdapter().getItem(13));
        // Position and id are both 13; no view is passed.
        letters.performItemClick(null, 13, 13);
        waitFor(() -> rows(artists) == 1);
        assertEquals("Mei Han", line1(artists, 0));
        artists.performItemClick(null, 0, 0);

        // Mei Han's page: her songs, then her albums.
        waitFor(() -> page() instanceof LeOnlineArtistDetailActivity
                && "Mei Han".contentEquals(((TextView) page().findViewById(R.id.artist_name)).getText()));
        Activity detail = page();
        ListView songs = null;
        // The detail page holds its tabs as fragments, so each list is found through the fragment
        // manager. The id argument 0 is unused because the list is passed in.
        for (android.app.Fragment f : detail.getFragmentManager().getFragments()) {
            if (f instanceof LeOnlineArtistDetailSong) {
                songs = listOf(LeOnlineArtistDetailActivity.class, (ListView) f.getView().findViewById(R.id.song_listview), 0);
            }
        }
        assertEquals(2, rows(songs));
        assertEquals("River Letter", line1(songs, 0));
        // Raw adapter position 1 is the first song row, because position 0 is the play-all header;
        // its second line shows the album.
        assertEquals("River Letters", ((TextView) songs.getAdapter().getView(1, null, songs)
                .findViewById(R.id.line2)).getText().toString());
        // Play all queues the artist's songs from the first; a row plays its own song.
        songs.getAdapter().getView(0, null, songs).performClick();
        waitFor(() -> MusicProxy.getAudioId() == 104);
        assertEquals(104, MusicProxy.getAudioId());
        // Raw position 2 is the second song row, audio id 105.
        songs.performItemClick(songs.getAdapter().getView(2, null, songs), 2, 2);
        waitFor(() -> MusicProxy.getAudioId() == 105);
        assertEquals(105, MusicProxy.getAudioId());

        // The albums tab lists her album; it opens the album's songs.
        ListView albums = null;
        for (android.app.Fragment f : detail.getFragmentManager().getFragments()) {
            if (f instanceof LeOnlineArtistDetailAlbum) {
                albums = (ListView) f.getView().findViewById(R.id.song_listview);
            }
        }
        // A final copy, so the lambda can read it.
        final ListView albumList = albums;
        waitFor(() -> rows(albumList) > 0);
        assertEquals(1, rows(albums));
        assertEquals("River Letters", line1(albums, 0));
        albums.performItemClick(null, 0, 0);
        waitFor(() -> page() instanceof LeOnlineArtistAlbumActivity);
        // The album page wraps its list in OnlineSongsListView, so the inner ListView is passed as
        // the fixed list.
        ListView albumSongs = listOf(LeOnlineArtistAlbumActivity.class,
                ((OnlineSongsListView) page().findViewById(R.id.online_list)).getListView(), 0);
        assertEquals(2, rows(albumSongs));
        assertEquals("River Letters", ((TextView) page().findViewById(R.id.album_name)).getText().toString());
        assertEquals("Mei Han", ((TextView) page().findViewById(R.id.album_artist)).getText().toString());
    }

    @Test
    public void artistSearchListsSongsAndItsHeaderOpensTheArtist() throws Exception {
        main.switchPageWithExtras(MusicPageType.ONLINE_ARTIST_TYPE, null);
        waitFor(() -> page() instanceof LeOnlineArtistTypeActivity);
        page().findViewById(R.id.artist_search_view).performClick();
        // The search button opens a dialog, and the results list lives inside it rather than on
        // the page.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.lenovo.music.ui.phone.AutoSearchBar bar =
                (com.lenovo.music.ui.phone.AutoSearchBar) dialog.findViewById(R.id.search_bar);
        bar.appendText("Lin Qiao");
        dialog.findViewById(R.id.search_icon).performClick();
        ListView results = listOf(LeOnlineArtistTypeActivity.class,
                (ListView) dialog.findViewById(R.id.list_view), 0);
        // The artist heads the list, then her songs, most played first.
        assertEquals(1, results.getHeaderViewsCount());
        // Two song rows follow the single artist header.
        assertEquals(2, rows(results));
        assertEquals("Harbour Lights", line1(results, 0));
        // Raw position 2 skips the header and the first song, so it plays the second, audio id
        // 101.
        results.performItemClick(results.getAdapter().getView(2, null, results), 2, 2);
        waitFor(() -> MusicProxy.getAudioId() == 101);
        assertEquals(101, MusicProxy.getAudioId());

        // Position 0 is the artist header; tapping it opens that artist's page instead of playing.
        View header = results.getAdapter().getView(0, null, results);
        results.performItemClick(header, 0, 0);
        waitFor(() -> page() instanceof LeOnlineArtistDetailActivity
                && "Lin Qiao".contentEquals(((TextView) page().findViewById(R.id.artist_name)).getText()));
        assertEquals("Lin Qiao", ((TextView) page().findViewById(R.id.artist_name)).getText().toString());
    }

    @Test
    public void aTypeWithoutArtistsShowsEmptyAndAnAlbumOfflineTheNetworkView() throws Exception {
        android.os.Bundle type = new android.os.Bundle();
        type.putString("sex", "1");
        type.putString("area", "4");
        type.putString("title", "none");
        // The extras give an artist type with no artists in the catalogue, so the list stays empty
        // once loading ends.
        main.replacePage(MusicPageType.ONLINE_ARTIST, type);
        waitFor(() -> page() instanceof LeOnlineArtistActivity
                && page().findViewById(R.id.online_loading_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page().findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.online_loading_view).getVisibility());

        // Without a network, an album shows the network view instead of loading.
        org.robolectric.shadows.ShadowConnectivityManager net = shadowOf((android.net.ConnectivityManager)
                app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        // Both Wi-Fi and mobile are reported disconnected, and the active network is set to each
        // in turn, so it ends as the disconnected mobile entry.
        for (int kind : new int[] {android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_MOBILE}) {
            android.net.NetworkInfo off = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.DISCONNECTED, kind, 0, false,
                    android.net.NetworkInfo.State.DISCONNECTED);
            net.setNetworkInfo(kind, off);
            net.setActiveNetworkInfo(off);
        }
        android.os.Bundle album = new android.os.Bundle();
        album.putInt("albumId", 10);
        main.replacePage(MusicPageType.ONLINE_ARTIST_ALBUM_LIST, album);
        waitFor(() -> page() instanceof LeOnlineArtistAlbumActivity
                && page().findViewById(R.id.online_loading_view).getVisibility() == View.GONE);
        // Without a network, the album page shows the network view and not the empty view.
        assertEquals(View.VISIBLE, page().findViewById(R.id.online_network_view).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void newAlbumsOpenAnAlbumWhoseSongsPlayAndDownload() throws Exception {
        // The recommend page's new-albums entry opens this page without extras.
        main.replacePage(MusicPageType.ONLINE_NEW_ALBUM, null);
        ListView albums = listOf(LeOnlineNewAlbumActivity.class, null, android.R.id.list);
        assertEquals(3, rows(albums));
        assertEquals("River Letters", line1(albums, 0));
        albums.performItemClick(null, 1, 1);

        waitFor(() -> page() instanceof LeOnlineArtistAlbumActivity);
        ListView songs = listOf(LeOnlineArtistAlbumActivity.class,
                ((OnlineSongsListView) page().findViewById(R.id.online_list)).getListView(), 0);
        assertEquals("Open Road", ((TextView) page().findViewById(R.id.album_name)).getText().toString());
        assertEquals(2, rows(songs));
        assertEquals("Engine Heart", line1(songs, 1));
        // Play all from the album's first song; a row plays its own song.
        songs.getAdapter().getView(0, null, songs).performClick();
        waitFor(() -> MusicProxy.getAudioId() == 102);
        assertEquals(102, MusicProxy.getAudioId());
        songs.performItemClick(songs.getAdapter().getView(2, null, songs), 2, 2);
        waitFor(() -> MusicProxy.getAudioId() == 103);
        assertEquals(103, MusicProxy.getAudioId());

        // A row's download button asks the download service for that song.
        songs.getAdapter().getView(2, null, songs).findViewById(R.id.menu8).performClick();
        // Started services are drained until the download action appears, skipping any other
        // service the click path started.
        Intent download = shadowOf(app).getNextStartedService();
        while (download != null && !"com.lenovo.music.Downloadservice.download".equals(download.getAction())) {
            download = shadowOf(app).getNextStartedService();
        }
        assertEquals(103L, download.getLongExtra("music_id", -1));
    }
}
