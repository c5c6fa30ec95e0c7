/*
 * Each test starts the stub API server through CatalogueServer with fresh playback and catalogue
 * singletons, mounted external storage with registered space, and the fake media store. A finally
 * block stops the server, so the host property and the catalogue objects do not carry over into
 * later tests. Three paths are covered: caching a cloud song through SongCacheManager and
 * CacheDownloadService and then playing it with the server gone; saving a streamed song while it
 * plays; and the service resuming a partial file while handling a URL the server lacks. Every wait
 * polls settle() for a bounded number of rounds.
 */
package com.lenovo.music.business.online.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.player.Configuration;
import com.lenovo.music.MusicApp;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.onlinesource.model.Music2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lenovo.music.CatalogueServer;

import stubs.baiduapi.ApiServer;

/**
 * The offline switch of a cloud song list: its songs are fetched by CacheDownloadService from
 * the replacement API server into the cache, and a cached song then plays from its file.
 */
// The catalogue's objects are process-wide and keep the first application and its token; each
// test class runs in a JVM of its own (surefire's reuseForks=false).
@RunWith(RobolectricTestRunner.class)
public class CacheDownloadTest {

    /**
     * One polling round: a short real sleep lets background threads progress, then the main looper
     * runs whatever they posted. At 20 ms a round, the 250-round loops sleep for at least 5 s in
     * total before giving up.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The replacement server, a token from it, mounted storage and the device's media store. */
    private static ApiServer start(Application app) throws Exception {
        // Both kinds of reset run before the server starts, so the catalogue objects made next
        // belong to this application.
        Singletons.resetPlayback();
        Singletons.resetOnline();
        ApiServer server = CatalogueServer.start(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Makes StatFs queries on the external storage directory report 100000 blocks each for
        // total, free and available space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        FakeMediaStore.install();
        return server;
    }

    private static void stop(ApiServer server) {
        // Clears the API host system property before the server goes down, so later requests are
        // not pointed at a stopped host.
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
        // Later tests get catalogue objects of their own application.
        Singletons.resetOnline();
    }

    /**
     * playOnline takes both a list and the song to start from, so the single song is wrapped in a
     * mutable list.
     */
    private static List<Music2> list(Music2 music) {
        List<Music2> list = new ArrayList<Music2>();
        list.add(music);
        return list;
    }

    @Test
    public void cachedSongPlaysFromItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = start(app);
        // Declared outside the try because the second half of the test, which runs after the
        // server is stopped, plays the path found in the first half.
        String file = null;
        try {

            LeServerSongEntity song = new LeServerSongEntity();
            song.setId("105");
            // Only the caching request is made here; the manager starts CacheDownloadService on
            // its own, and the loop below waits for that start.
            SongCacheManager.cacheSongs(app, Collections.singletonList(song), "7");
            Intent start = null;
            // Each round takes the next recorded service start; intents for other services, or no
            // intent yet, keep the loop going for up to 250 rounds.
            for (int i = 0; i < 250 && (start == null || start.getComponent() == null
                    || !CacheDownloadService.class.getName().equals(start.getComponent().getClassName())); i++) {
                settle();
                start = shadowOf(app).getNextStartedService();
            }
            assertEquals("android.intent.music.CacheDownloadservice", start.getAction());
            // Robolectric records a service start instead of running it, so the service is built
            // from the recorded intent and given one start command.
            Robolectric.buildService(CacheDownloadService.class, start).create().startCommand(0, 1);
            // The loop ends once the song counts as offline or after 250 rounds; the assert below
            // turns a timeout into a failure.
            for (int i = 0; i < 250 && !OfflineMusicDao.isOffline(app, "105"); i++) {
                settle();
            }
            assertTrue(OfflineMusicDao.isOffline(app, "105"));
            // The cached file is named by the song id inside the cache directory, and a non-empty
            // file shows the body was written.
            file = SongCacheManager.getCacheDir(app) + "/105";
            assertTrue(new File(file).length() > 0);
        } finally {
            stop(server);
        }

        // With the server gone, the song still plays: from its cached file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // This new service starts after the server is down, so the only source left for song 105
        // is the cached file registered above with 3000 ms.
        Robolectric.buildService(MusicService.class).create();
        Music2 music = new Music2();
        music.songId = "105";
        music.title = "City Rain";
        PlayProxy.playOnline(app, list(music), music, 0);
        for (int i = 0; i < 100 && !MusicProxy.isPlaying(); i++) {
            settle();
        }
        assertTrue(MusicProxy.isPlaying());
        // A length of 3000 matches the media info registered for the cached file path, which shows
        // that playback used that file.
        assertEquals(3000, MusicProxy.getDuration());
    }

    @Test
    public void songPlayedOnlineIsSavedWhileItPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = start(app);
        try {
            // On the mobile network that Robolectric reports, online play needs this setting off.
            MusicApp.getSettings().setOnlineListenOnlyWifi(false);
            // With this on, online play also writes the song under the save path, which the loop
            // below watches.
            MusicApp.getSettings().setDownloadWhileListen(true);
            // Every data source gets 3000 ms media info, because the streamed source's address is
            // not known to the test beforehand.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            Configuration.getInstance(app).setCachePath(new File(app.getCacheDir(), "stream").getPath());
            File saved = new File(Configuration.getInstance(app).getSavePath());
            Robolectric.buildService(MusicService.class).create();
            Music2 music = new Music2();
            music.songId = "104";
            music.title = "River Letter";
            PlayProxy.playOnline(app, list(music), music, 0);
            // list() returns null while the save folder does not exist, so both null and empty
            // mean not saved yet; the loop waits up to 300 rounds.
            for (int i = 0; i < 300 && (saved.list() == null || saved.list().length == 0); i++) {
                settle();
            }
            assertTrue(MusicProxy.isPlaying());
            // Exactly one file is expected, and its name is built from the server's record for
            // song 104; only the title was also set locally.
            assertEquals("[Mei Han-River Letters-River Letter-128.wav]", java.util.Arrays.toString(saved.list()));
        } finally {
            stop(server);
        }
    }

    @Test
    public void partialFileResumesAndAMissingFileIsReported() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ApiServer server = start(app);
        try {
            // Records the type extra of each download broadcast, or -1 when it is missing. The
            // receiver runs on the main looper, so settle() is what fills this list.
            final List<Integer> types = new ArrayList<Integer>();
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    types.add(intent.getIntExtra("type", -1));
                }
            }, new IntentFilter("com.lenovo.leke.contact.action.download"), Context.RECEIVER_NOT_EXPORTED);
            // The whole body is fetched straight from the stub's file path, giving the bytes that
            // the resumed download must match.
            String base = "http://" + server.hostProperty() + "/file/";
            InputStream in = new URL(base + "104.wav").openStream();
            byte[] whole = in.readAllBytes();
            in.close();
            // A fetch cut off after 1000 bytes left its part file, named by size (no ETag).
            File dir = new File(SongCacheManager.getCacheDir(app));
            // The service should find this part file for the target "104" and continue from byte
            // 1000; the final compare shows the two pieces join byte for byte.
            FileOutputStream part = new FileOutputStream(new File(dir, "104." + whole.length + "."));
            part.write(whole, 0, 1000);
            part.close();

            // The service is built once and given two start commands directly, with start ids 1
            // and 2: one for a served file and one for a file the server does not have.
            CacheDownloadService service = Robolectric.buildService(CacheDownloadService.class).create().get();
            service.onStartCommand(fetch(app, base + "104.wav", new File(dir, "104")), 0, 1);
            service.onStartCommand(fetch(app, base + "999.wav", new File(dir, "999")), 0, 2);
            // Waits up to 250 rounds for broadcasts of both type 5 and type 6. The asserts then
            // check the joined bytes, that type 6 arrived, and that no file was left for 999.
            for (int i = 0; i < 250 && !(types.contains(5) && types.contains(6)); i++) {
                settle();
            }
            assertArrayEquals(whole, Files.readAllBytes(new File(dir, "104").toPath()));
            assertTrue(types.contains(6));
            assertFalse(new File(dir, "999").exists());
        } finally {
            stop(server);
        }
    }

    /** The start request that SongCacheManager sends for a song. */
    private static Intent fetch(Application app, String url, File path) {
        // These extras are a type of 1, the URL, progress reporting turned on and the target path;
        // setClass makes the intent explicit, so it reaches CacheDownloadService.
        Bundle b = new Bundle();
        b.putInt("type", 1);
        b.putString("url", url);
        b.putBoolean("need_progress", true);
        b.putString("path", path.getPath());
        return new Intent("android.intent.music.CacheDownloadservice").setClass(app, CacheDownloadService.class)
                .putExtras(b);
    }
}
