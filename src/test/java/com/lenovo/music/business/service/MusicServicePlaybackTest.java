/*
 * Plays three fake media-store songs through MusicService on Robolectric's MediaPlayer. setUp adds
 * the songs, gives each content URI media info of 180 seconds, and creates the service. The tests
 * start the queue with MusicProxy, send service commands through onStartCommand and advance the
 * main looper, so each assertion sees the effect of all posted work. The second test checks that a
 * file-manager delete broadcast removes the matching song from the queue.
 */
package com.lenovo.music.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.QueueManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Local playback: songs from the media store play through MusicService, MediaPlayManager and the
 * queue, on Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServicePlaybackTest {
    /**
     * ids holds the three media-store ids in queue order: Alpha, Beta, Gamma.
     */
    private Application app;
    private MusicService service;
    private long[] ids;

    @Before
    public void setUp() {
        Singletons.resetPlayback();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        ids = new long[] {
                FakeMediaStore.addSong(app.getContentResolver(), "Alpha", "Ann", "First"),
                FakeMediaStore.addSong(app.getContentResolver(), "Beta", "Bob", "Second"),
                FakeMediaStore.addSong(app.getContentResolver(), "Gamma", "Cid", "Third") };
        for (long id : ids) {
            // The shadow MediaPlayer rejects a data source it has no media info for. Each song
            // gets a 180000 ms duration and no preparation delay, so prepare completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        service = Robolectric.buildService(MusicService.class).create().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends the action straight to onStartCommand, as a started-service intent would arrive, and
     * runs the posted work before the caller asserts.
     */
    private void command(String action) {
        service.onStartCommand(new Intent(action), 0, 1);
        idle();
    }

    @Test
    public void playsPausesAndSkipsThroughTheQueue() throws InterruptedException {
        // Starts the three ids at index 0.
        MusicProxy.playIds(app, ids, 0, false);
        idle();
        assertTrue(MusicProxy.isPlaying());
        assertEquals(3, QueueManager.getInstance(app).getSize());
        assertEquals("Alpha", MusicProxy.getTrackName());
        assertEquals(180000, MusicProxy.getDuration());

        // The notification, built on its own thread, shows the song.
        Notification shown = null;
        // Waits up to 200 turns of 10 ms real time for the foreground notification to appear.
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(10);
            shown = shadowOf(service).getLastForegroundNotification();
        }
        // Applying the RemoteViews into a FrameLayout inflates them, so their text views can be
        // read.
        View view = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals("Alpha", ((TextView) view.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Ann", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());

        command("com.lenovo.music.musicservicecommand.pause");
        assertFalse(MusicProxy.isPlaying());
        command("com.lenovo.music.musicservicecommand.togglepause");
        assertTrue(MusicProxy.isPlaying());

        command("com.lenovo.music.musicservicecommand.next");
        assertEquals("Beta", MusicProxy.getTrackName());
        assertEquals(1, MusicProxy.getPosition());
        command("com.lenovo.music.musicservicecommand.previous");
        assertEquals("Alpha", MusicProxy.getTrackName());
        assertTrue(MusicProxy.isPlaying());

        // Repeat one: the song that ends starts again.
        MusicProxy.setPlayMode(1);
        // 181000 ms of virtual time runs past the 180000 ms song, so its completion fires once;
        // under repeat all, the same span below moves from Alpha to Beta.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(181000));
        assertEquals("Alpha", MusicProxy.getTrackName());
        assertEquals(0, MusicProxy.getPosition());
        // Repeat all: it moves on to the next one.
        MusicProxy.setPlayMode(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(181000));
        assertEquals("Beta", MusicProxy.getTrackName());
        assertTrue(MusicProxy.isPlaying());
    }

    @Test
    public void fileManagerDeletionTakesThatSongOutOfTheQueue() {
        MusicProxy.playIds(app, ids, 0, false);
        idle();
        app.sendBroadcast(new Intent("com.mediatek.filemanager.ACTION_DELETE",
                android.net.Uri.parse("file:///sdcard/Music/Beta.mp3")));
        idle();
        QueueManager queue = QueueManager.getInstance(app);
        assertEquals(2, queue.getSize());
        // With Beta removed, Gamma moves from index 2 to index 1.
        assertEquals(ids[2], queue.getEntryAt(1).getAudioId());
    }
}
