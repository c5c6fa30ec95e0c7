package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.RadioPlayManager;
import com.lenovo.music.onlinesource.model.Music2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.lenovo.music.CatalogueServer;

import stubs.baiduapi.ApiServer;

/** The online list pages inside the main screen show the catalogue server's data and play it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class OnlineListPagesTest {

    private ApiServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Singletons.resetPlayback();
        Singletons.resetOnline();
        // The catalogue facade and the SDK keep the first test's application, token and caches.
        for (String dir : new String[] {"manager", "impl", "cache", "cache2"}) {
            Singletons.resetPackage("com/lenovo/music/onlinesource/" + dir);
        }
        Singletons.resetPackage("com/baidu/music/onlinedata");
        Singletons.reset(com.lenovo.music.business.manager.RadioPlayManager.class,
                com.lenovo.music.business.manager.PlayQueue.class);
        app = RuntimeEnvironment.getApplication();
        server = CatalogueServer.startWithPhone(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
        Singletons.resetOnline();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private Activity open(MusicPageType page) throws Exception {
        main.switchPageWithExtras(page, null);
        waitFor(() -> page.getActivityClass().isInstance(main.getLocalActivityManager().getCurrentActivity()));
        // The page loads after the opening animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MusicApp.getInstance().getAnimTotalDuration() + 10));
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private Activity current() {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The list's row at the given position, as the list lays it out. */
    private static android.view.View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Runs posted work until playback of the given song has started. */
    private void assertPlays(String title) throws Exception {
        waitFor(() -> MusicProxy.isPlaying() && title.equals(MusicProxy.getTrackName()));
        assertTrue(MusicProxy.isPlaying());
        assertEquals(title, MusicProxy.getTrackName());
    }

    /** The next download request started on the download service. */
    private Intent nextDownload() {
        Intent download = shadowOf(app).getNextStartedService();
        while (download != null && !"com.lenovo.music.Downloadservice.download".equals(download.getAction())) {
            download = shadowOf(app).getNextStartedService();
        }
        return download;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Recommend: a song plays; "more" opens the new songs, the playlists and a playlist's songs. */
    @Test
    public void recommendLeadsToNewSongsAndPlaylists() throws Exception {
        Activity rec = open(MusicPageType.ONLINE_RECOMMEND);
        final ListView list = (ListView) rec.findViewById(R.id.recommend_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 12);
        // After the focus pictures: group title, 2 playlists, group title, albums, group title, songs.
        assertEquals("Rainy Day", text(row(list, 2), R.id.line1));
        // Its second line is the list's description, fetched after the page shows.
        waitFor(() -> "For grey afternoons.".equals(text(row(list, 2), R.id.line2)));
        assertEquals("For grey afternoons.", text(row(list, 2), R.id.line2));
        android.view.View songRow = row(list, 7);
        assertEquals("River Letter", text(songRow, R.id.line1));
        songRow.performClick();
        assertPlays("River Letter");
        // Its download button asks the download service for that song.
        songRow.findViewById(R.id.menu8).performClick();
        assertEquals(104L, nextDownload().getLongExtra("music_id", -1));

        // The songs group's "more" opens the new songs page; a tap there plays that song.
        // A group title is not selectable, so the adapter makes it here.
        list.getAdapter().getView(6, null, list).findViewById(R.id.recommend_group_more_view).performClick();
        waitFor(() -> current() instanceof LeOnlineFreshActivity);
        final ListView fresh = (ListView) current().findViewById(R.id.list);
        waitFor(() -> fresh.getAdapter() != null && fresh.getAdapter().getCount() > 0);
        assertEquals("City Rain - Mei Han", fresh.getAdapter().getItem(1));
        fresh.performItemClick(null, 1, 0);
        assertPlays("City Rain");

        // The playlists group's "more" opens the catalogue's lists; a tap opens that list's songs.
        final ListView again = (ListView) open(MusicPageType.ONLINE_RECOMMEND).findViewById(R.id.recommend_listview);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() > 12);
        again.getAdapter().getView(1, null, again).findViewById(R.id.recommend_group_more_view).performClick();
        waitFor(() -> current() instanceof LeOnlinePlaylistActivity);
        final ListView grid = (ListView) current().findViewById(R.id.list_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        android.view.ViewGroup line = (android.view.ViewGroup) row(grid, grid.getHeaderViewsCount());
        assertEquals("Road Trip", text(line.getChildAt(1), R.id.playlist_title_view));
        line.getChildAt(1).performClick();
        waitFor(() -> current() instanceof LeOnlinePlaylistDetailActivity);
        final ListView songs = ((OnlineSongsListView) current().findViewById(R.id.online_list)).getListView();
        waitFor(() -> songs.getAdapter() != null
                && songs.getAdapter().getCount() - songs.getHeaderViewsCount() - songs.getFooterViewsCount() == 3);
        assertEquals("5002", current().getIntent().getStringExtra("playlistId"));
    }

    /** The menu's playlists page keeps its rows when the next page, asked for at the list's end, comes back empty. */
    @Test
    public void playlistsPageKeepsItsRowsAfterAnEmptyNextPage() throws Exception {
        final ListView grid = (ListView) open(MusicPageType.ONLINE_PLAYLIST).findViewById(R.id.list_view);
        // As the rows come in, the list's end is in view and its loading row asks for the next page.
        waitFor(() -> grid.getVisibility() == android.view.View.VISIBLE && grid.getFooterViewsCount() == 0);
        assertEquals(android.view.View.VISIBLE, grid.getVisibility());
        // The catalogue's two lists side by side on one line, and no loading row.
        assertEquals(1, grid.getAdapter().getCount() - grid.getHeaderViewsCount());
        android.view.ViewGroup line = (android.view.ViewGroup) row(grid, grid.getHeaderViewsCount());
        assertEquals("Rainy Day", text(line.getChildAt(0), R.id.playlist_title_view));
    }

    /** Recommend: a failed load shows the network view; a tap on it loads again. */
    @Test
    public void recommendLoadsAgainAfterAFailure() throws Exception {
        int port = Integer.parseInt(server.hostProperty().substring(server.hostProperty().indexOf(':') + 1));
        server.stop();
        Activity rec = open(MusicPageType.ONLINE_RECOMMEND);
        final android.view.View network = rec.findViewById(R.id.online_network_view);
        final ListView list = (ListView) rec.findViewById(R.id.recommend_listview);
        waitFor(() -> network.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, network.getVisibility());
        assertEquals(android.view.View.INVISIBLE, list.getVisibility());

        server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(port);
        OAuthHelper.clearToken(app, OAuthHelper.PUBLIC_AUTHORITY);
        OAuthHelper.requestClientCredentialsToken(app, "YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY", "basic");
        network.findViewById(R.id.netowrk_root_view).performClick();
        waitFor(() -> list.getVisibility() == android.view.View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() > 12);
        assertEquals("Rainy Day", text(row(list, 2), R.id.line1));
    }

    /** A topic of the focus pictures lists its songs; play-all plays them in order. */
    @Test
    public void focusTopicListsItsSongsAndPlaysThemAll() throws Exception {
        Activity rec = open(MusicPageType.ONLINE_RECOMMEND);
        final ListView list = (ListView) rec.findViewById(R.id.recommend_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 12);
        android.view.ViewGroup pager = (android.view.ViewGroup) row(list, 0).findViewById(R.id.recommend_viewpager);
        // The pictures of types 1 to 3 are shown (not the type-7 one); the topic "drive" opens its page.
        assertEquals(4, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object tag = pager.getChildAt(i).getTag();
            if ("drive".equals(((com.lenovo.music.onlinesource.model.FocusPic) tag).code)) {
                pager.getChildAt(i).performClick();
            }
        }
        waitFor(() -> current() instanceof LeOnlineTopicDetailActivity);
        final ListView rows = ((OnlineSongsListView) current().findViewById(R.id.online_list)).getListView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount()
                - rows.getFooterViewsCount() == 2);
        assertEquals("Driving", ((TextView) current().findViewById(R.id.action_bar_title_text)).getText().toString());
        assertEquals("Open Road", text(row(rows, rows.getHeaderViewsCount()), R.id.line1));
        // The play-all header follows the topic picture.
        rows.getAdapter().getView(1, null, rows).performClick();
        assertPlays("Open Road");
        assertEquals(2, com.lenovo.music.business.manager.QueueManager.getInstance(app).getQueue().size());
    }

    /**
     * Radio: the page plays the channel chosen last (else the first); next, pause and download act
     * on the channel's songs.
     */
    @Test
    public void radioPlaysTheLastChosenChannel() throws Exception {
        com.lenovo.music.utils.MusicPreferences.putInt(app, "radio_last_channel_index", 1);
        Activity radio = open(MusicPageType.ONLINE_RADIO);
        final TextView name = (TextView) radio.findViewById(R.id.radio_track_song_name_view);
        waitFor(() -> "Open Road".equals(name.getText().toString()));
        assertEquals("Open Road", name.getText().toString());
        assertEquals("Stone Field", ((TextView) radio.findViewById(R.id.radio_track_songer_view)).getText().toString());

        radio.findViewById(R.id.radio_button_next).performClick();
        waitFor(() -> "Engine Heart".equals(name.getText().toString()));
        assertEquals("Engine Heart", name.getText().toString());
        RadioPlayManager player = RadioPlayManager.getInstance(main);
        waitFor(() -> player.isStatePlaying());
        radio.findViewById(R.id.radio_button_play).performClick();
        assertFalse(player.isStatePlaying());

        radio.findViewById(R.id.radio_button_download).performClick();
        assertEquals(103L, nextDownload().getLongExtra("music_id", -1));
    }

    /** Search: a keyword lists the matching songs and a tap plays one; the keyword joins the history. */
    @Test
    public void searchListsMatchesAndPlaysOne() throws Exception {
        Activity search = open(MusicPageType.ONLINE_SEARCH);
        ((TextView) search.findViewById(R.id.search_edit)).setText("river");
        search.findViewById(R.id.search_icon).performClick();
        final ListView list = (ListView) search.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItem(0) instanceof Music2);
        // Title, artist or album holding the word, most played first.
        assertEquals(2, list.getAdapter().getCount());
        android.view.View first = row(list, 0);
        assertEquals("River Letter", text(first, R.id.line1));
        list.performItemClick(first, 0, 0);
        assertPlays("River Letter");

        // An artist's name heads the results with that artist.
        ((TextView) search.findViewById(R.id.search_edit)).setText("Stone Field");
        search.findViewById(R.id.search_icon).performClick();
        waitFor(() -> list.getHeaderViewsCount() == 1 && list.getAdapter() != null);
        assertEquals("Stone Field", text(list.getAdapter().getView(0, null, list), R.id.line1));

        // A keyword nothing holds says so in place of the list.
        ((TextView) search.findViewById(R.id.search_edit)).setText("violin");
        search.findViewById(R.id.search_icon).performClick();
        final TextView tip = (TextView) search.findViewById(R.id.tip_view);
        waitFor(() -> list.getVisibility() == android.view.View.GONE);
        assertEquals("No results for violin", tip.getText().toString());

        // Clearing the box lists the keywords, newest first; a tap on one searches it again.
        search.findViewById(R.id.search_cancel).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItem(0) instanceof String);
        assertEquals("violin", list.getAdapter().getItem(0));
        assertEquals("Stone Field", list.getAdapter().getItem(1));
        assertEquals("river", list.getAdapter().getItem(2));
        list.performItemClick(null, 2, 2);
        waitFor(() -> list.getAdapter().getItem(0) instanceof Music2);
        assertEquals("River Letter", ((Music2) list.getAdapter().getItem(0)).title);
    }
}
