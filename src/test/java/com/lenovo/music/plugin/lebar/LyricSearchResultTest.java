/*
 * Opens SearchResultActivity with a song's name, artist, album and key against a catalogue stub
 * server. It waits for the lyric gallery to hold two entries, then confirms the preselected one
 * and reads back the lyric file built for that title and artist. setUp clears the cached online
 * singletons, so that the catalogue client and lyric search bind to this test's application and
 * server. tearDown clears SSLHttpClient's API host property and stops the server.
 */
package com.lenovo.music.plugin.lebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;
import com.lenovo.music.R;
import com.lenovo.music.utils.LyricFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import com.lenovo.music.CatalogueServer;

import stubs.baiduapi.ApiServer;

/** The lyric search that the now-playing lyric page opens: the lyric picked is saved for the song. */
@RunWith(RobolectricTestRunner.class)
public class LyricSearchResultTest {

    /**
     * Started fresh in setUp and stopped in tearDown.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The catalogue client and the lyric search are kept from the application that first
        // asked; each test has its own application and server.
        com.lenovo.music.business.Singletons.resetOnline();
        // The search and lyric classes are reset along with the online singletons, so that none of
        // them keeps the previous test's application or server.
        com.lenovo.music.business.Singletons.reset(com.lenovo.music.onlinesource.manager.ManagerFactory.class,
                com.lenovo.music.onlinesource.manager.SearchRepository.class,
                com.lenovo.music.onlinesource.impl.SearchImpl.class,
                com.lenovo.music.onlinesource.manager.LyricManager2.class,
                com.lenovo.music.onlinesource.impl.LyricImpl.class);
        Application app = RuntimeEnvironment.getApplication();
        server = CatalogueServer.start(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
        server.stop();
    }

    @Test
    public void lyricPickedFromTheSearchIsSaved() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("search_song_name", "Last Ferry").putExtra("search_artist_name", "Lin Qiao")
                .putExtra("search_src_songname", "Last Ferry").putExtra("search_src_artistname", "Lin Qiao")
                .putExtra("search_album_name", "Harbour").putExtra("search_key", "lf");
        SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class, open).setup().get();
        AdapterView<?> lyrics = (AdapterView<?>) page.findViewById(R.id.lrc_gallery);
        // Polls for up to 10 s. Each round advances the looper 20 ms, then sleeps 10 ms so the
        // search's network work can finish. The loop stops once the gallery has an adapter with at
        // least two entries.
        long end = System.currentTimeMillis() + 10000;
        while ((lyrics.getAdapter() == null || lyrics.getAdapter().getCount() < 2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // "No lyric" first, then the lyric found, which is preselected.
        assertEquals(2, lyrics.getAdapter().getCount());
        assertEquals(1, lyrics.getSelectedItemPosition());

        // Nothing is idled after the click, so the file check below requires the lyric to be
        // written during the click itself.
        page.findViewById(R.id.search_ok_btn_view).performClick();
        // The path is derived from the title and artist passed in the intent, so it is the file
        // saved for this song.
        String saved = LyricFiles.buildLrcPath("Last Ferry", "Lin Qiao");
        assertTrue(new String(Files.readAllBytes(new File(saved).toPath()), "UTF-8").contains("The last ferry leaves at one"));
        assertTrue(page.isFinishing());
    }
}
