package com.lenovo.music.business.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.os.Looper;
import android.provider.MediaStore;

import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.Singletons;
import com.lenovo.music.business.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * A list tapped at a row plays that row's song, though the queue is built in title order.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Test
    public void tappedRowPlaysWhateverTheListOrder() {
        Application app = RuntimeEnvironment.getApplication();
        long[] album = startWithAlbum(app);

        MusicProxy.playIds(app, album, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamma", MusicProxy.getTrackName());
        assertEquals(2, MusicProxy.getPosition());

        // A list in the queue's own order reuses the queue and only moves to the tapped row.
        MusicProxy.playIds(app, new long[] {album[1], album[2], album[0]}, 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta", MusicProxy.getTrackName());
        assertEquals(1, MusicProxy.getPosition());

        // Added to the playing queue: a queued song is not queued twice, a new one goes last, the
        // song playing stays, and the tip counts the songs asked for.
        long added = FakeMediaStore.addSong(app.getContentResolver(), "Aaron", "Bob", "Two");
        MusicProxy.addToQueue(new long[] {album[0], added}, false);
        FakeMediaStore.settle();
        assertEquals(4, QueueManager.getInstance(app).getSize());
        assertEquals(added, QueueManager.getInstance(app).getQueue().get(3).getAudioId());
        assertEquals("Beta", MusicProxy.getTrackName());
        assertEquals("2 songs added to the queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inOrderPlayNamesTheSongsBesideThePlayingOne() {
        Application app = RuntimeEnvironment.getApplication();
        long[] album = startWithAlbum(app);
        // Play in order (sequential mode), as the play mode button sets it.
        MusicProxy.setPlayMode(3);

        // The queue is Alpha, Beta, Gamma; the tablet's cover gallery shows the songs beside the
        // playing one.
        MusicProxy.playIds(app, new long[] {album[1], album[2], album[0]}, 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta", MusicProxy.getTrackName());
        assertEquals(album[0], QueueManager.getInstance(app).getNextEntry().getAudioId());

        MusicProxy.playIds(app, new long[] {album[1], album[2], album[0]}, 2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamma", MusicProxy.getTrackName());
        assertEquals(album[2], QueueManager.getInstance(app).getPreviousEntry().getAudioId());
        MusicProxy.setPlayMode(0);
    }

    /** An album list by track number, not in title order, with the music service running. */
    private static long[] startWithAlbum(Application app) {
        Singletons.resetPlayback();
        FakeMediaStore.install();
        long[] album = {
                FakeMediaStore.addSong(app.getContentResolver(), "Gamma", "Ann", "One"),
                FakeMediaStore.addSong(app.getContentResolver(), "Alpha", "Ann", "One"),
                FakeMediaStore.addSong(app.getContentResolver(), "Beta", "Ann", "One") };
        for (long id : album) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Robolectric.buildService(MusicService.class).create();
        return album;
    }
}
