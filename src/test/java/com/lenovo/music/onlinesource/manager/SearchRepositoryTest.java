/*
 * Runs a catalogue search through the search repository from ManagerFactory against a local
 * ApiServer. setUp points SSLHttpClient at that server through a system property, and tearDown
 * removes the property and stops the server. The test obtains the app token, searches for
 * "harbour" and checks the converted SearchResult2, with await idling the main looper until a
 * callback fills its reference.
 */
package com.lenovo.music.onlinesource.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.baidu.music.net.SSLHttpClient;
import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.callback2.TokenCallbacks;
import com.lenovo.music.onlinesource.model.SearchResult2;
import com.lenovo.music.onlinesource.model.SearchSuggestions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubs.baiduapi.ApiServer;

/** A catalogue search through the repository comes back converted from the API server's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchRepositoryTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        // Must be in place before any request is made so that requests go to the local server's
        // host.
        System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops so no later test is pointed at a stopped server.
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
    }

    /**
     * Polls every 5 ms for up to 10 seconds, running the main looper's pending callbacks each
     * time; a timeout fails with "no answer" instead of returning null.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    @Test
    public void searchReturnsTheMatchingSongs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The catalogue's app token is fetched first, as the download controller does.
        final AtomicReference<Integer> status = new AtomicReference<>();
        OnlineSourceManager.getInstance(context).getOAuth(context).getClientCredentialsTokenAsync(
                new TokenCallbacks.TokenListener() {
                    @Override
                    public void onTokenResult(int progress) {
                        status.set(progress);
                    }
                });
        // The search waits for the token: status 0 is the issued-token answer, and any other value
        // stops the test here.
        assertEquals(0, (int) await(status));

        final AtomicReference<SearchResult2> found = new AtomicReference<>();
        // Searches with the numeric arguments 1 and 10. Only onSearchMusic records anything, since
        // the song results are expected there and the other callbacks play no part in this search.
        ManagerFactory.getInstance(context).getSearchRepository(context).search("harbour", 1, 10,
                new SearchCallbacks.MusicSearchCallbacks() {
                    @Override
                    public void onSearchMusic(SearchResult2 albums) {
                        found.set(albums);
                    }

                    @Override
                    public void onGetSearchSuggestion(SearchSuggestions tracks) {
                    }

                    @Override
                    public void onSearchArtistAvatar(String cover_path) {
                    }

                    @Override
                    public void onSearchLyric(String description) {
                    }

                    @Override
                    public void onSearchAlbumPicture(String name) {
                    }
                });
        SearchResult2 result = await(found);
        // The converted result carries 50000 as its code when songs are found, so success here is
        // not 0 as it is for the token status.
        assertEquals(50000, result.getErrorCode());
        assertEquals(2, result.getSongs().size());
        // The two matching songs come back in this order, Harbour Lights before Last Ferry, and
        // the assertions depend on it.
        assertEquals("Harbour Lights", result.getSongs().get(0).title);
        assertEquals("Last Ferry", result.getSongs().get(1).title);
    }
}
