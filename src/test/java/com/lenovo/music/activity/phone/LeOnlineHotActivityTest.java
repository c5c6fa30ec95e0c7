/*
 * Runs the hot songs page against a stub API server. Before each test the server starts from its
 * default data and a system property points SSLHttpClient at it; after each test the property is
 * cleared and the server stopped. The test first fetches a client credentials token asynchronously
 * and waits for its result, then opens LeOnlineHotActivity and waits until its list has an adapter
 * before checking the rows.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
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

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubs.baiduapi.ApiServer;

/** The online hot songs page lists the catalogue's hot top list from the API server. */
@RunWith(RobolectricTestRunner.class)
public class LeOnlineHotActivityTest {

    /**
     * Started anew in setUp and stopped in tearDown, so each test has its own server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Started with port 0; hostProperty() then reports the address the server really listens
        // on, and that is what the client is pointed at.
        server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
    }

    @After
    public void tearDown() {
        // The property is cleared before the server stops, so later tests don't send requests to a
        // server that is gone.
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
    }

    /**
     * Checks the condition until it holds or 10 s of wall-clock time pass, idling the main looper
     * and sleeping 5 ms between checks; on timeout it returns quietly and the caller's assertion
     * reports the failure.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void hotSongsComeFromTheCatalogue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The listener may run off the test thread; null means it has not been called yet.
        final AtomicReference<Integer> status = new AtomicReference<>();
        OnlineSourceManager.getInstance(context).getOAuth(context).getClientCredentialsTokenAsync(
                new TokenCallbacks.TokenListener() {
                    @Override
                    public void onTokenResult(int progress) {
                        status.set(progress);
                    }
                });
        waitFor(() -> status.get() != null);
        // The token result must be 0 before the page is opened.
        assertEquals(0, (int) status.get());

        final LeOnlineHotActivity page = Robolectric.buildActivity(LeOnlineHotActivity.class).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getItem(0).toString().contains(" - "));
    }
}
