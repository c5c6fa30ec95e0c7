package com.lenovo.music.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Downloads: a song queued with the service's download action is listed, and paused, through
 * the IDownloadService binding that the download screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void queuedDownloadIsListedAndPausedThroughTheBinding() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Intent add = new Intent(app, DownloadService.class)
                .setAction("com.lenovo.music.Downloadservice.download")
                .putExtra("music_id", 7L).putExtra("title", "Song").putExtra("artist", "Singer")
                .putExtra("bit_rate", "192");
        service.onStartCommand(add, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        final IBinder binder = service.onBind(add);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), binder);
        DownloadProxyIpc ipc = DownloadProxyIpc.getInstance();
        ipc.bind(app);
        shadowOf(Looper.getMainLooper()).idle();

        int sync = ipc.newSyncId();
        assertTrue(ipc.hasNext(sync));
        assertEquals(7L, ipc.getMusicId(sync));
        assertEquals("Song", ipc.getTitle(sync));
        assertEquals("Singer", ipc.getArtist(sync));
        assertEquals("192", ipc.getBitRate(sync));
        assertFalse(ipc.hasNext(sync));
        ipc.remove(sync);

        ipc.pauseDownload(7L, "192");
        sync = ipc.newSyncId();
        assertTrue(ipc.hasNext(sync));
        assertEquals(2, ipc.getState(sync));

        // A caller in another process gets the same answers through the parcelled calls.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
        IDownloadService proxy = IDownloadService.Stub.asInterface(remote);
        int remoteSync = proxy.newSyncId();
        assertTrue(proxy.hasNext(remoteSync));
        assertEquals(7L, proxy.getMusicId(remoteSync));
        assertEquals("Song", proxy.getTitle(remoteSync));
    }
}
