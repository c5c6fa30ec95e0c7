/*
 * Runs the online artist windows against a local stub API server. setUp starts the server on a
 * free port and points the HTTP client at it through a system property; tearDown undoes both. The
 * main test gets a client token and fakes mounted storage and a connected Wi-Fi network. It then
 * walks from the artists tab's category tile to the artist list popup, the artist detail window
 * and an album's song popup, checking texts and the play queue at each step. Data comes from
 * background requests, so waitFor polls the main looper until a condition holds, and texts,
 * collect, cell and lists search views built through adapters. Three short tests cover sorting an
 * artist with no name, a letter change before any data has arrived, and the song view leaving the
 * media receiver.
 */
package com.lenovo.music.activity.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.net.SSLHttpClient;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.callback2.TokenCallbacks;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.utils.PinyinIndexSorter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.baiduapi.ApiServer;

/**
 * The artists tab's category tile opens the server's artists of that category; an artist opens
 * the detail window with its songs and albums, an album its songs, and play-all queues them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class OnlineArtistWindowsTest {

    /**
     * The stub API server, started fresh for each test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port. hostProperty gives the address that the
        // client's host property is set to.
        server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
    }

    @After
    public void tearDown() {
        // The property is cleared and the server stopped, so no later test is directed to this
        // server.
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 s of wall time. Each pass runs 50 ms of main-looper time and sleeps 5
        // ms so background requests can post their results. On timeout it returns quietly, leaving
        // the assertions that follow to report the failure.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static void token() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicReference<Integer> status = new AtomicReference<>();
        // Requests a client-credentials token. The callback fills status, and the test expects the
        // result 0.
        OnlineSourceManager.getInstance(context).getOAuth(context).getClientCredentialsTokenAsync(
                new TokenCallbacks.TokenListener() {
                    @Override
                    public void onTokenResult(int progress) {
                        status.set(progress);
                    }
                });
        waitFor(() -> status.get() != null);
        assertEquals(0, (int) status.get());
    }

    private static PopupWindow latest() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The texts with the given id in the views of the list's rows, the rows' own grids included. */
    private static List<String> texts(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<String>();
        // The adapter is checked on every pass, so a list without an adapter gives an empty
        // result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(((ListAdapter) list.getAdapter()).getView(i, null, list), textId, out);
        }
        return out;
    }

    /**
     * The checks come in this order because an AdapterView is also a ViewGroup: its rows are read
     * through its adapter via texts, not from its children. A view whose id matches is not
     * searched further.
     */
    private static void collect(View v, int textId, List<String> out) {
        if (v.getId() == textId) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof AdapterView) {
            out.addAll(texts((AdapterView<?>) v, textId));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), textId, out);
            }
        }
    }

    @Test
    public void artistCategoryOpensArtistsAlbumsAndPlaysSongs() throws Exception {
        // The token is fetched before any screen sends a request to the server.
        token();
        // A tablet on Wi-Fi with its storage mounted: online songs may play.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE)).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Robolectric.buildService(MusicService.class).create();
        OnlineMusicActivity activity = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();

        // The artists tab: the "female singers" tile of its grid.
        final String female = activity.getString(R.string.artist_type_chwoman_artist);
        // A one-slot array lets the lambda below store the tile it finds.
        final View[] tile = new View[1];
        // The tab's lists fill in as data arrives. Each pass therefore collects the current online
        // lists afresh and keeps the first cell that shows the female-singers title.
        waitFor(() -> {
            List<ListView> lists = new ArrayList<ListView>();
            lists(activity.findViewById(R.id.actionbar_viewPager), lists);
            for (ListView l : lists) {
                tile[0] = tile[0] != null ? tile[0] : cell(l, R.id.online_gridview_text, female);
            }
            return tile[0] != null;
        });
        tile[0].performClick();
        // The tile's click shows the list popup, taken here as the latest popup window.
        PopupWindow list = latest();
        assertTrue(String.valueOf(list), list instanceof OnlineArtistListWindow);

        // The server's female artists are listed, the others not.
        final ListView artists = (ListView) list.getContentView().findViewById(R.id.detailed_listview);
        // Waits until at least two artist names have been built.
        waitFor(() -> texts(artists, R.id.online_artist_grid_view_item_textview).size() >= 2);
        List<String> names = texts(artists, R.id.online_artist_grid_view_item_textview);
        assertTrue(names.toString(), names.contains("Lin Qiao") && names.contains("Mei Han"));
        // The list holds only this category's artists. Stone Field, absent here, is found below
        // among the header's hot artists.
        assertTrue(!names.contains("Stone Field"));

        // The header's hot artists: the play button of "Stone Field" plays his songs.
        final QueueManager queue = QueueManager.getInstance(activity);
        ViewGroup hot = (ViewGroup) list.getContentView().findViewById(R.id.online_artist_pop_pic_view);
        // Finds the hot-artist view named Stone Field and clicks its own play button.
        for (int i = 0; i < hot.getChildCount(); i++) {
            if ("Stone Field".contentEquals(((TextView) hot.getChildAt(i).findViewById(R.id.artist_type_pic_name))
                    .getText())) {
                hot.getChildAt(i).findViewById(R.id.online_gridview_play).performClick();
            }
        }
        // Playback must reach "Open Road", with two songs queued.
        waitFor(() -> "Open Road".equals(queue.getCurrentTitle()));
        assertEquals("Open Road", queue.getCurrentTitle());
        assertEquals(2, queue.getSize());

        // Tapping "Lin Qiao" opens the detail window with her songs and her album.
        AdapterView<?> grid = null;
        int at = -1;
        ListAdapter rows = artists.getAdapter();
        // Each row holds a grid of artists. The outer loop stops once at is set, and grid and at
        // then hold Lin Qiao's grid and position.
        for (int i = 0; i < rows.getCount() && at < 0; i++) {
            View row = rows.getView(i, null, artists);
            AdapterView<?> g = (AdapterView<?>) row.findViewById(R.id.online_artist_grid_view);
            for (int j = 0; g != null && j < g.getAdapter().getCount(); j++) {
                TextView t = (TextView) ((ListAdapter) g.getAdapter()).getView(j, null, g)
                        .findViewById(R.id.online_artist_grid_view_item_textview);
                if ("Lin Qiao".contentEquals(t.getText())) {
                    grid = g;
                    at = j;
                }
            }
        }
        // A null view is passed; the click is given only the position and id.
        grid.performItemClick(null, at, at);
        PopupWindow detail = latest();
        assertTrue(detail instanceof OnlineArtistDetailWindow);
        final View content = detail.getContentView();
        // The pager's pages: songs, then albums.
        List<View> pages = ((OnlineArtistDetailWindow.MyPagerAdapter) ((android.support.v4.view.ViewPager) content
                .findViewById(R.id.artist_viewPager)).getAdapter()).views;
        // The pages are read from the pager adapter's views list, songs at index 0 and albums at
        // 1, so both lists are checked without swiping.
        final ListView songs = (ListView) pages.get(0).findViewById(R.id.online_artist_detailed_song_listview);
        final ListView albums = (ListView) pages.get(1).findViewById(R.id.online_artist_detailed_album_listview);
        // Waits for two song titles and one album title.
        waitFor(() -> texts(songs, R.id.online_songlist_song_name_text).size() >= 2
                && texts(albums, R.id.online_gridview_text).size() >= 1);
        assertEquals("Lin Qiao",
                ((TextView) content.findViewById(R.id.online_artist_detail_name)).getText().toString());
        List<String> titles = texts(songs, R.id.online_songlist_song_name_text);
        assertTrue(titles.toString(), titles.contains("Harbour Lights") && titles.contains("Last Ferry"));
        // Exactly one album, "Night Harbour".
        assertEquals("[Night Harbour]", texts(albums, R.id.online_gridview_text).toString());
        // The album tile's play button plays the album from its first song.
        cell(albums, R.id.online_gridview_text, "Night Harbour").findViewById(R.id.online_gridview_play).performClick();
        waitFor(() -> "Harbour Lights".equals(queue.getCurrentTitle()));
        assertEquals("Harbour Lights", queue.getCurrentTitle());

        // A song row plays that song, the artist's songs queued.
        int row = titles.indexOf("Last Ferry") + songs.getHeaderViewsCount();
        // Header rows hold no song title, so a title's index in texts is its data position. Adding
        // the header count turns it into the list position.
        songs.performItemClick(songs.getAdapter().getView(row, null, songs), row, row);
        // One main-looper pass is run before checking that the tapped song is current and the
        // artist's two songs are queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Last Ferry", queue.getCurrentTitle());
        assertEquals(2, queue.getSize());

        // The album tile opens the album's songs; play-all puts them into the queue.
        cell(albums, R.id.online_gridview_text, "Night Harbour").performClick();
        // Tapping the album cell itself, not its play button, opens the album's song popup.
        PopupWindow album = latest();
        assertTrue(album instanceof OnlineArtistDetailAlbumSongView);
        final ListView albumSongs = (ListView) album.getContentView().findViewById(R.id.detailed_listview);
        waitFor(() -> texts(albumSongs, R.id.online_songlist_song_name_text).size() >= 2);
        assertEquals("Night Harbour", ((TextView) album.getContentView().findViewById(R.id.online_album_name))
                .getText().toString());
        // Position 0 of the album list is the play-all header. Clicking it queues the album's two
        // songs, starting from Harbour Lights.
        View header = albumSongs.getAdapter().getView(0, null, albumSongs);
        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Harbour Lights", queue.getCurrentTitle());
        assertEquals(2, queue.getSize());
    }

    @Test
    public void artistWithoutANameSortsLast() {
        List<ArtistList2> pages = new ArrayList<ArtistList2>();
        // One page per artist: the first with a null name, the second named "Ann".
        for (String name : new String[] {null, "Ann"}) {
            ArtistList2 page = new ArtistList2();
            Artist2 artist = new Artist2();
            artist.name = name;
            page.addArtist(artist);
            pages.add(page);
        }
        List<PinyinIndexSorter.SortEntry> sorted = new PinyinIndexSorter().sortArtists(pages, RuntimeEnvironment.getApplication());
        // The artist with no name sorts after "Ann" and gets an empty title.
        assertEquals("Ann", sorted.get(0).getTitle());
        assertEquals("", sorted.get(1).getTitle());
    }

    @Test
    public void letterTouchedBeforeTheListIsBuiltIsIgnored() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.lenovo.music.ui.pad.SongQuery query = new com.lenovo.music.ui.pad.SongQuery();
        query.setTitle(activity.getString(R.string.artist_type_chwoman_artist));
        // The query is set up with the female-singers title and its sex, area and mode values
        // before the window is built.
        query.setArtistSex("2");
        query.setArtistArea("1");
        query.setMode(2);
        OnlineArtistListWindow window = new OnlineArtistListWindow(activity, query,
                activity.getWindow().getDecorView());
        // No letter's artists have arrived yet, so there are no sections to pick from.
        window.onLetterChanged();
        // The test passes if the letter change and the looper pass after it throw nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void artistSongViewLeavesTheMediaReceiverWhenRemoved() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        OnlineArtistDetailSongView view = new OnlineArtistDetailSongView(activity);
        activity.setContentView(view);
        // listeners is the receiver's private list, read by reflection.
        List<?> listeners = org.robolectric.util.ReflectionHelpers.getField(
                com.lenovo.music.business.MediaChangedReceiver.getInstance(), "listeners");
        // Attaching the view registered it with the receiver; removing it from its parent must
        // unregister it.
        assertTrue(listeners.contains(view));
        ((ViewGroup) view.getParent()).removeView(view);
        assertTrue(!listeners.contains(view));
    }

    /** The grid cell (a child of a row) that shows the text. */
    private static View cell(ListView list, int textId, String text) {
        // Returns the row's direct child that holds the text, not the text view itself, so callers
        // can reach that cell's play button. Returns null when nothing matches.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int j = 0; row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++) {
                View c = ((ViewGroup) row).getChildAt(j);
                View t = c.findViewById(textId);
                if (t instanceof TextView && text.contentEquals(((TextView) t).getText())) {
                    return c;
                }
            }
        }
        return null;
    }

    private static void lists(View v, List<ListView> out) {
        // Collects every online list and still walks the children of a match, so lists nested
        // inside one are found too.
        if (v.getId() == R.id.online_listview) {
            out.add((ListView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
