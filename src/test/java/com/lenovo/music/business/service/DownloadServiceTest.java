/*
 * Exercises DownloadService in two ways. The first test queues one song by intent and reads it
 * back through DownloadProxyIpc, bound to the service's own binder, and then through an AIDL proxy
 * over a forwarding Binder, so every call is parcelled. The second points the HTTP client at a
 * local ApiServer, fetches a token, queues a song and waits for its status broadcast before
 * checking the downloaded list. Both reset the shared singletons first, and the second clears its
 * system property and online singletons in finally, whatever the outcome.
 */
package com.lenovo.music.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.music.net.SSLHttpClient;
import com.baidu.music.oauth.OAuthHelper;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.entry.DownloadEntry2;
import com.lenovo.music.utils.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.baiduapi.ApiServer;

/**
 * Downloads: a song queued with the service's download action is listed, and paused, through
 * the IDownloadService binding that the download screens use; a queued song is fetched from the
 * replacement API server and lands in the downloaded list.
 */
// The catalogue's objects are process-wide and keep the first application and its token; each
// test class runs in a JVM of its own (surefire's reuseForks=false).
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void queuedDownloadIsListedAndPausedThroughTheBinding() throws RemoteException {
        Singletons.resetPlayback();
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Intent add = new Intent(app, DownloadService.class)
                .setAction("com.lenovo.music.Downloadservice.download")
                .putExtra("music_id", 7L).putExtra("title", "Song").putExtra("artist", "Singer")
                .putExtra("bit_rate", "192");
        // The download action with its extras queues the song; idling the main looper then runs
        // whatever the service posted.
        service.onStartCommand(add, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        final IBinder binder = service.onBind(add);
        // Registering the service's binder with the shadow application makes the proxy's
        // bindService connect straight to it; the idle after bind delivers the connection
        // callback.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), binder);
        DownloadProxyIpc ipc = DownloadProxyIpc.getInstance();
        ipc.bind(app);
        shadowOf(Looper.getMainLooper()).idle();

        // A sync id opens a pass over the download list: hasNext steps to the next entry, the
        // getters read that entry, and remove releases the id. One queued song gives exactly one
        // true from hasNext.
        int sync = ipc.newSyncId();
        assertTrue(ipc.hasNext(sync));
        assertEquals(7L, ipc.getMusicId(sync));
        assertEquals("Song", ipc.getTitle(sync));
        assertEquals("Singer", ipc.getArtist(sync));
        assertEquals("192", ipc.getBitRate(sync));
        assertFalse(ipc.hasNext(sync));
        ipc.remove(sync);

        // Pausing is addressed by music id and bit rate; a fresh pass then expects state 2 for the
        // entry.
        ipc.pauseDownload(7L, "192");
        sync = ipc.newSyncId();
        assertTrue(ipc.hasNext(sync));
        assertEquals(2, ipc.getState(sync));
        ipc.remove(sync);

        // A caller in another process gets the same answers through the parcelled calls.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
        IDownloadService proxy = IDownloadService.Stub.asInterface(remote);
        // A new sync id is taken here, because the earlier ones were removed.
        int remoteSync = proxy.newSyncId();
        assertTrue(proxy.hasNext(remoteSync));
        assertEquals(7L, proxy.getMusicId(remoteSync));
        assertEquals("Song", proxy.getTitle(remoteSync));
    }

    @Test
    public void downloadCompletesAgainstTheReplacementServer() throws Exception {
        Singletons.resetPlayback();
        Singletons.resetOnline();
        // The server is started from its default data; its host goes into the property the HTTP
        // client reads and is cleared again in finally.
        ApiServer server = new ApiServer(new File(ApiServer.DEFAULT_DATA)).start(0);
        try {
            System.setProperty(SSLHttpClient.API_HOST_PROPERTY, server.hostProperty());
            Application app = RuntimeEnvironment.getApplication();
            // The app holds a token long before a download; here one is fetched first, in place
            // of any that an earlier server issued.
            OAuthHelper.clearToken(app, OAuthHelper.PUBLIC_AUTHORITY);
            OAuthHelper.requestClientCredentialsToken(app, "YOUR_BAIDU_API_KEY",
                    "YOUR_BAIDU_SECRET_KEY", "basic");
            // External storage is reported mounted, with 100000 blocks total, free and available,
            // so the download has a place to write and room for the file.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            // Statuses for music id 105 are gathered in arrival order. Broadcasts for other
            // downloads are ignored, and a missing status extra is recorded as -1.
            final List<Integer> statuses = new ArrayList<Integer>();
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getLongExtra("music_id", -1) == 105) {
                        statuses.add(intent.getIntExtra("status", -1));
                    }
                }
            }, new IntentFilter("com.lenovo.music.DownloadService.STATUS_CHANGE"),
                    Context.RECEIVER_NOT_EXPORTED);

            DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
            service.onStartCommand(new Intent(app, DownloadService.class)
                    .setAction("com.lenovo.music.Downloadservice.download")
                    .putExtra("music_id", 105L).putExtra("title", "City Rain")
                    .putExtra("artist", "Singer").putExtra("bit_rate", "128"), 0, 1);
            // Runs up to 500 turns of 20 ms real time, about ten seconds, each idling the main
            // looper so queued broadcasts reach the receiver. If 3 never arrives, the assert
            // message prints every status seen.
            for (int i = 0; i < 500 && !statuses.contains(3); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(statuses.toString(), statuses.contains(3));
            // It is in the downloaded list, with its file on disk.
            boolean listed = false;
            // A match needs both the id 105 and an existing file at the entry's path.
            for (DownloadEntry2 entry : DownloadUtils.loadDownloadedMusics(app)) {
                listed |= entry.getMusicId() == 105 && new File(entry.getPath()).exists();
            }
            assertTrue(listed);
        } finally {
            System.clearProperty(SSLHttpClient.API_HOST_PROPERTY);
            server.stop();
            // Later tests get catalogue objects of their own application.
            Singletons.resetOnline();
        }
    }
}
