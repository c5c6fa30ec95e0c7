/*
 * Downloads one song from a stub catalogue server and follows it into the Downloaded tab. The test
 * points the SSL client at the server, obtains a token, installs the fake media store and storage
 * stats, then opens a playlist page and taps its first song's download button. The download intent
 * it starts is handed straight to a newly created DownloadService. The test then polls until the
 * downloaded list holds an entry for that song whose file exists and whose audio id is set, and
 * checks that the main screen's Downloaded tab shows it. The finally block clears the host
 * property and stops the server even when an assertion fails.
 */
package com.lenovo.music.activity.phone;

import static com.lenovo.music.activity.phone.LocalPagesTest.rows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;
import com.lenovo.music.R;
import com.lenovo.music.entry.DownloadEntry2;
import com.lenovo.music.utils.DownloadUtils;
import com.lenovo.music.business.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import stubs.baiduapi.ApiServer;

/**
 * A song's download button on an online playlist page fetches the song from the catalogue server, and the
 * downloaded file is scanned into the media store, whose song the download keeps as its audio id and the
 * Downloaded tab lists.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class OnlineDownloadTest {

    /**
     * Polls until the condition holds or 10 s of real time pass, advancing the simulated clock by
     * 10 ms each round. It returns silently on timeout, so the assertion that follows reports the
     * failure.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Pages post their loading after the opening animation, so the clock moves too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadButtonOnAPlaylistPageFetchesTheSongIntoDownloaded() throws Exception {
        ApiServer server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        try {
            // The SSL client reads its API host from this system property, which is cleared in
            // finally so later tests do not reach a stopped server.
            System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
            final Application app = RuntimeEnvironment.getApplication();
            // Any token left for the public authority is dropped before a new client-credentials
            // token is requested with the host already set.
            OAuthHelper.clearToken(app, OAuthHelper.PUBLIC_AUTHORITY);
            OAuthHelper.requestClientCredentialsToken(app, "YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY", "basic");
            com.lenovo.music.activity.pad.FakeMediaStore.install();
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

            Intent open = new Intent(app, LeOnlinePlaylistDetailActivity.class)
                    .putExtra("playlistId", "5001").putExtra("playlistName", "Rainy Day");
            LeOnlinePlaylistDetailActivity page = Robolectric.buildActivity(LeOnlinePlaylistDetailActivity.class, open)
                    .setup().get();
            final ListView rows = ((OnlineSongsListView) page.findViewById(R.id.online_list)).getListView();
            // Waits for data rows, meaning more adapter entries than header and footer rows
            // together.
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount()
                    + rows.getFooterViewsCount());
            ListAdapter adapter = rows.getAdapter();
            // The first data row sits just after the headers.
            int first = rows.getHeaderViewsCount();
            adapter.getView(first, null, rows).findViewById(R.id.menu8).performClick();

            Intent download = shadowOf(app).getNextStartedService();
            while (download != null && !"com.lenovo.music.Downloadservice.download".equals(download.getAction())) {
                download = shadowOf(app).getNextStartedService();
            }
            // The default of -1 fails the assertion below if the intent carries no song id.
            final long songId = download.getLongExtra("music_id", -1);
            assertEquals(104L, songId);
            // Robolectric only records started services, so the service is built and given the
            // intent directly, with flags 0 and start id 1.
            Robolectric.buildService(DownloadService.class).create().get().onStartCommand(download, 0, 1);
            // The array lets the lambda keep its result, and the or-assignment keeps it true once
            // any poll has seen the entry.
            final boolean[] listed = new boolean[1];
            waitFor(() -> {
                // A positive audio id means the downloaded file was scanned into the media store
                // and its song was recorded on the entry.
                for (DownloadEntry2 entry : DownloadUtils.loadDownloadedMusics(app)) {
                    listed[0] |= entry.getMusicId() == songId && new File(entry.getPath()).exists()
                            && entry.getAudioId() > 0;
                }
                return listed[0];
            });
            assertTrue(listed[0]);

            // The song is a song's length, so the Downloaded tab lists it under the default settings, titled by its
            // file's name (a WAV file has no title tag).
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.replacePage(MusicPageType.LOCAL_DOWNLOAD, null);
            final android.app.Activity tabs = main.getLocalActivityManager().getCurrentActivity();
            // The tab's list may not exist yet while the page builds, so it is null-checked before
            // its rows are counted.
            waitFor(() -> tabs.findViewById(R.id.listview) != null
                    && rows((ListView) tabs.findViewById(R.id.listview)) == 1);
            ListView downloaded = (ListView) tabs.findViewById(R.id.listview);
            assertEquals(1, rows(downloaded));
            // Raw position equal to the header count is the first downloaded row.
            android.view.View row = downloaded.getAdapter().getView(downloaded.getHeaderViewsCount(), null, downloaded);
            assertEquals("Mei Han-River Letters-River Letter-128",
                    ((android.widget.TextView) row.findViewById(R.id.line1)).getText().toString());
        } finally {
            System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
            server.stop();
        }
    }
}
