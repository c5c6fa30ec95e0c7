/*
 * Drives LeServerRepository's playlist and song uploads and reads against two local servers:
 * LeServerStub for the song lists and ApiServer for the catalogue token the loaders need. setUp
 * starts both, obtains the token, gives LeServerOperator a user and access token, and turns the
 * repository's local cache off. Each request reports through a callback that writes into an
 * AtomicReference, and await idles the main looper until that reference is set. The tests cover a
 * full create, fill, read and remove cycle, a list with no songs, reads from the local copy, and
 * refused and offline requests.
 */
package com.lenovo.music.onlinesource.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.music.net.SSLHttpClient;
import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.callback2.TokenCallbacks;
import com.lenovo.music.onlinesource.leserver.JsonCallback;
import com.lenovo.music.onlinesource.leserver.LeServerOperator;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistListEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.baiduapi.ApiServer;
import stubs.leserver.LeServerStub;

/** Cloud song lists go to the replacement server and come back from it, per user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeServerRepositoryTest {

    private LeServerStub server;
    private ApiServer api;
    private Context context;
    private LeServerRepository repo;

    @Before
    public void setUp() throws Exception {
        server = LeServerStub.start(0);
        // The loaders go on only with a valid app token of the catalogue, which its server issues.
        api = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        System.setProperty(SSLHttpClient.API_HOST_PROPERTY, api.hostProperty());
        context = RuntimeEnvironment.getApplication();
        final AtomicReference<Integer> status = new AtomicReference<>();
        OnlineSourceManager.getInstance(context).getOAuth(context).getClientCredentialsTokenAsync(
                new TokenCallbacks.TokenListener() {
                    @Override
                    public void onTokenResult(int progress) {
                        status.set(progress);
                    }
                });
        // Blocks until the token callback reports, and requires status 0 before any list request
        // is made.
        assertEquals(0, (int) await(status));
        // User credentials for the song-list server; the refusal test blanks them to get a refused
        // answer.
        LeServerOperator.getInstance().setAccessToken("user-1", "token-1");
        repo = LeServerRepository.getInstance(context);
        // Reads go to the server, not the local copy.
        repo.cacheEnabled = false;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        api.stop();
    }

    /**
     * Polls every 5 ms for up to 10 seconds, idling the main looper each time so callbacks posted
     * there are delivered; if nothing arrives it fails with "no answer" rather than returning
     * null.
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

    /**
     * Only id and title vary between songs; artist, album and bit rate are the same for all.
     */
    private static LeServerSongEntity song(String id, String title) {
        LeServerSongEntity s = new LeServerSongEntity();
        s.setId(id);
        s.setTitle(title);
        s.setArtist("Ann");
        s.setAlbum("First");
        s.setBitRate("128");
        return s;
    }

    /**
     * The upload calls report success through onCancel, so that becomes "ok". A failure becomes
     * "failed:" plus its code, which reads just "failed:" when the code is empty.
     */
    private JsonCallback.CancelCallback done(final AtomicReference<String> out) {
        return new JsonCallback.CancelCallback() {
            @Override
            public void onCancel() {
                out.set("ok");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                out.set("failed:" + errorCode);
            }
        };
    }

    /**
     * The same mapping for the start callback that addSongIds takes.
     */
    private JsonCallback.StartCallback started(final AtomicReference<String> out) {
        return new JsonCallback.StartCallback() {
            @Override
            public void onStart() {
                out.set("ok");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                out.set("failed:" + errorCode);
            }
        };
    }

    /**
     * Reads the lists with a second argument of false. Failures sent to onFailure are dropped, so
     * they surface as await's "no answer"; an offline read instead arrives through onSuccess
     * carrying an error code, as the last test checks.
     */
    private LeServerPlaylistListEntity readPlaylists() throws InterruptedException {
        final AtomicReference<LeServerPlaylistListEntity> got = new AtomicReference<>();
        repo.loadPlaylistList(new JsonCallback.ItemCallback() {
            @Override
            public void onSuccess(LeServerPlaylistListEntity playlist) {
                got.set(playlist);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
            }
        }, false);
        return await(got);
    }

    @Test
    public void playlistIsCreatedFilledReadBackAndDeleted() throws Exception {
        ArrayList<LeServerSongEntity> songs = new ArrayList<>();
        songs.add(song("s1", "Alpha"));
        songs.add(song("s2", "Beta"));
        AtomicReference<String> created = new AtomicReference<>();
        // Of this entity's fields the test checks the id p1, the title, the labels "Pop" and the
        // two songs.
        repo.uploadPlaylist(context, new LeServerPlaylistEntity("p1", "Road trip", "", "2026-01-01 10:00:00",
                "Pop", "for the car", "0", songs), done(created));
        assertEquals("ok", await(created));

        AtomicReference<String> filled = new AtomicReference<>();
        ArrayList<LeServerSongEntity> favourites = new ArrayList<>();
        favourites.add(song("s3", "Gamma"));
        // A song upload without a playlist; the read below still finds one list of two songs, so
        // these songs neither become a list nor join p1.
        repo.uploadSongs(context, favourites, done(filled));
        assertEquals("ok", await(filled));

        List<LeServerPlaylistEntity> lists = readPlaylists().getPlaylists();
        assertEquals(1, lists.size());
        assertEquals("Road trip", lists.get(0).getTitle());
        assertEquals("Pop", lists.get(0).getLabels());
        assertEquals(2, lists.get(0).getSongs().size());
        // Songs come back in upload order, Beta second.
        assertEquals("Beta", lists.get(0).getSongs().get(1).getTitle());

        AtomicReference<String> deleted = new AtomicReference<>();
        // Called with the list id p1, this request is expected to leave no lists at all, as the
        // next read checks.
        repo.addSongIds(context, started(deleted), "p1");
        assertEquals("ok", await(deleted));
        assertTrue(readPlaylists().getPlaylists().isEmpty());
    }

    @Test
    public void playlistWithNoSongListIsCreated() throws Exception {
        // A list collected without its music list carries no song list at all.
        AtomicReference<String> created = new AtomicReference<>();
        repo.uploadPlaylist(context, new LeServerPlaylistEntity("p3", "Empty", "", "", "", "", "0", null),
                done(created));
        assertEquals("ok", await(created));
        // The missing song list reads back as an empty one, and get(0) is the list just created.
        assertEquals(0, readPlaylists().getPlaylists().get(0).getSongs().size());
    }

    /**
     * Reads through getPlaylist rather than loadPlaylistList; this is the read whose answer must
     * survive the server stopping once the cache is on. Returns how many lists came back.
     */
    private int cachedCount() throws InterruptedException {
        final AtomicReference<LeServerPlaylistListEntity> got = new AtomicReference<>();
        repo.getPlaylist(context, new JsonCallback.ItemCallback() {
            @Override
            public void onSuccess(LeServerPlaylistListEntity playlist) {
                got.set(playlist);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
            }
        });
        return await(got).getPlaylists().size();
    }

    @Test
    public void listsLoadedOnceAreServedFromTheLocalCopy() throws Exception {
        // Turned on only here; setUp turns it off again before each test.
        repo.cacheEnabled = true;
        AtomicReference<String> created = new AtomicReference<>();
        repo.uploadPlaylist(context, new LeServerPlaylistEntity("p2", "Evening", "", "", "", "", "0",
                new ArrayList<LeServerSongEntity>()), done(created));
        assertEquals("ok", await(created));
        // The first read comes from the server while it is running.
        assertEquals(1, cachedCount());

        server.stop();
        // With the server stopped the same count still comes back, so it is served from the local
        // copy.
        assertEquals(1, cachedCount());
    }

    @Test
    public void refusedAndOfflineRequestsReportFailure() throws Exception {
        // Without a signed-in account the server refuses; the code reports an empty error code.
        LeServerOperator.getInstance().setAccessToken("", "");
        AtomicReference<String> refused = new AtomicReference<>();
        repo.uploadPlaylist(context, new LeServerPlaylistEntity("p9", "x", "", "", "", "", "0",
                new ArrayList<LeServerSongEntity>()), done(refused));
        // Upload callbacks report the refusal with an empty code.
        assertEquals("failed:", await(refused));
        AtomicReference<String> refusedSongs = new AtomicReference<>();
        repo.uploadSongs(context, new ArrayList<LeServerSongEntity>(), done(refusedSongs));
        assertEquals("failed:", await(refusedSongs));

        // Offline, the server is never asked and the code is the network check's.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and Wi-Fi disconnected, so the network check sees the device as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        AtomicReference<String> offline = new AtomicReference<>();
        repo.uploadSongs(context, new ArrayList<LeServerSongEntity>(), done(offline));
        // Read without await, so the failure is expected to arrive before uploadSongs returns,
        // with -900 as the network check's code.
        assertEquals("failed:-900", offline.get());
        // The list read does not call onFailure when offline; it hands back an entity carrying
        // -900 through onSuccess.
        assertEquals(-900, readPlaylists().getErrorCode());
    }
}
