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
        Singletons.resetPlayback();
        Application app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        // An album list by track number: not in title order.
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
        MusicProxy.setPlaylistIds(new long[] {album[0], added}, false);
        FakeMediaStore.settle();
        assertEquals(4, QueueManager.getInstance(app).getSize());
        assertEquals(added, QueueManager.getInstance(app).getQueue().get(3).getAudioId());
        assertEquals("Beta", MusicProxy.getTrackName());
        assertEquals("2 songs added to the queue", ShadowToast.getTextOfLatestToast());
    }
}
