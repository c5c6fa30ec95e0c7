/*
 * Checks the pad's online screens against a local stub of the music API, started before each test
 * and stopped after it. Each test first gets a client-credentials token, then builds the activity
 * and polls with waitFor until the views catch up. The polling advances the main looper's clock
 * and lets real time pass. The tab test walks the view tree for the online lists, opens a chart
 * tile's detail window and plays its list. The search test types a query into the search window
 * and waits for a matching title.
 */
package com.lenovo.music.activity.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.music.net.SSLHttpClient;
import com.lenovo.music.R;
import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.callback2.TokenCallbacks;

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

/** The online tabs and the search window fill their lists from the catalogue of the API server; play-all plays a list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class OnlineMusicActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The API host property is set from the running server, so the server must be started
        // first.
        server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so no later test inherits a host that no longer
        // answers.
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
    }

    /**
     * Polls done for at most 15000 ms of wall-clock time and returns quietly on timeout, so each
     * caller asserts the same condition again afterwards. The condition is checked before the
     * deadline, so it is called at least once even when it is already true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // The tabs show their grids after a delay of the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // A short real sleep leaves time for work on other threads, such as the token and
            // catalogue requests, between looper steps.
            Thread.sleep(5);
        }
    }

    /**
     * Walks the tree depth-first, root included, adding every view whose id is online_listview,
     * even lists nested inside other matches.
     */
    private static void lists(View v, List<ListView> out) {
        if (v.getId() == R.id.online_listview) {
            out.add((ListView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Counts the lists holding at least one row; a list with no adapter yet counts as empty.
     */
    private static int filled(List<ListView> lists) {
        int n = 0;
        for (ListView l : lists) {
            if (l.getAdapter() != null && l.getAdapter().getCount() > 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sums the footer views of all lists; the tab test wants 0, meaning no loading row is left.
     */
    private static int footers(List<ListView> lists) {
        int n = 0;
        for (ListView l : lists) {
            n += l.getFooterViewsCount();
        }
        return n;
    }

    /**
     * Requests a token and blocks until the listener reports a status, then requires status 0. The
     * AtomicReference starts null, which is what waitFor tests for, and it carries the value
     * across threads in case the listener runs off the test thread.
     */
    private static void token() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicReference<Integer> status = new AtomicReference<>();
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

    @Test
    public void tabsFillFromTheCatalogue() throws Exception {
        token();
        OnlineMusicActivity activity = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();
        final List<ListView> lists = new ArrayList<ListView>();
        // Each tab keeps its rows and shows no lasting loading row once a next page comes back empty.
        waitFor(() -> {
            // Rebuilt on every poll because the pager can add or replace its lists between rounds.
            lists.clear();
            lists(activity.findViewById(R.id.actionbar_viewPager), lists);
            return lists.size() == 5 && filled(lists) == 5 && footers(lists) == 0;
        });
        // Repeated because waitFor does not fail on timeout; these asserts report the state
        // reached after 15 seconds.
        assertEquals(5, lists.size());
        assertEquals(5, filled(lists));
        assertEquals(0, footers(lists));

        // A tile of the top-list tab opens the chart's songs.
        String newSongs = activity.getString(R.string.online_top_new_songs);
        View tile = null;
        for (ListView l : lists) {
            // Builds a fresh first row of each list and looks at its first cell. If several lists
            // match, the last one wins. If none matches, tile stays null and performClick below
            // throws.
            ViewGroup row = (ViewGroup) l.getAdapter().getView(0, null, l);
            View cell = row.getChildCount() > 0 ? row.getChildAt(0) : null;
            if (cell != null && cell.findViewById(R.id.online_gridview_text) != null && newSongs.contentEquals(
                    ((android.widget.TextView) cell.findViewById(R.id.online_gridview_text)).getText())) {
                tile = cell;
            }
        }
        tile.performClick();
        final android.widget.PopupWindow window =
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The click is expected to open a popup, and the latest popup of the application is taken
        // as the detail window.
        assertTrue(window instanceof OnlineDetailedInfoWindow);
        final ListView songs = (ListView) window.getContentView().findViewById(R.id.detailed_listview);
        waitFor(() -> !titles(songs).isEmpty());
        assertTrue(!titles(songs).isEmpty());

        // Play-all queues the chart and plays its first song (a tablet on Wi-Fi, storage mounted).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
                        org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                                android.net.NetworkInfo.DetailedState.CONNECTED,
                                android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                                android.net.NetworkInfo.State.CONNECTED));
        // The music service is created before the click so that the queue has a running service to
        // work with.
        Robolectric.buildService(com.lenovo.music.business.service.MusicService.class).create();
        songs.getAdapter().getView(0, null, songs).performClick();
        // Runs the work the click posted to the main looper before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        com.lenovo.music.business.manager.QueueManager queue =
                com.lenovo.music.business.manager.QueueManager.getInstance(activity);
        // The queue's size must equal the count of song items in the list, so every row became a
        // queue entry.
        assertEquals(titles(songs).get(0), queue.getCurrentTitle());
        assertEquals(titles(songs).size(), queue.getSize());
    }

    @Test
    public void searchWindowListsTheMatchingSongs() throws Exception {
        token();
        OnlineMusicActivity activity = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();
        activity.findViewById(R.id.actionbar_menu_search).performClick();
        final android.widget.PopupWindow window =
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window instanceof OnlineSearchWindow);
        android.widget.TextView edit =
                (android.widget.TextView) window.getContentView().findViewById(R.id.search_edit);
        edit.setText("Harbour");
        // Only an ACTION_UP Enter key event is sent, and it is expected to start the search.
        edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                android.view.KeyEvent.KEYCODE_ENTER));
        final ListView results = (ListView) window.getContentView().findViewById(R.id.detailed_listview);
        waitFor(() -> titles(results).contains("Harbour Lights"));
        assertTrue(titles(results).contains("Harbour Lights"));
    }

    /**
     * Collects the title of each Music2 item in adapter order and skips items of other types. A
     * list with no adapter yields an empty list, which the waits treat as not loaded yet.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.lenovo.music.onlinesource.model.Music2) {
                out.add(((com.lenovo.music.onlinesource.model.Music2) item).title);
            }
        }
        return out;
    }
}
