/*
 * Puts two fake songs in the media store, starts MusicService, and plays the queue from the first
 * song. Then it checks that the manifest routes ACTION_MEDIA_BUTTON to MediaButtonIntentReceiver.
 * Calling the receiver with a next-key press records a start of MusicService carrying the "next"
 * command. Robolectric records service starts without delivering them, so the test passes the
 * command to onStartCommand itself, and the track moves to the second song. Key releases, and keys
 * sent while line control is off, start nothing.
 */
package com.lenovo.music.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.lenovo.music.MusicApp;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.business.service.RadioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A media key reaches the receiver named in the manifest, which has the music service skip. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonTest {

    /**
     * Builds the broadcast a media key delivery carries: ACTION_MEDIA_BUTTON with a KeyEvent of
     * the given action and key code.
     */
    private static Intent key(int action, int code) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    @Test
    public void nextKeySkipsTheSong() {
        Application app = RuntimeEnvironment.getApplication();
        RadioService.isServiceRunning = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        long[] ids = {FakeMediaStore.addSong(app.getContentResolver(), "Alpha", "Ann", "First"),
                FakeMediaStore.addSong(app.getContentResolver(), "Beta", "Bob", "Second")};
        for (long id : ids) {
            // ShadowMediaPlayer can only prepare a data source that has media info; each song gets
            // a 180000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        MusicProxy.playIds(app, ids, 0, false);
        // Idling lets the service's posted work run, so the first song (index 0) becomes the
        // current track.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", MusicProxy.getTrackName());

        assertEquals(MediaButtonIntentReceiver.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName()), 0)
                .get(0).activityInfo.name);
        // Clears the service starts from the setup above, so the next read returns only what the
        // receiver started.
        shadowOf(app).clearStartedServices();
        MediaButtonIntentReceiver receiver = new MediaButtonIntentReceiver();
        receiver.onReceive(app, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("com.lenovo.music.musicservicecommand.next", command.getAction());
        assertEquals(MusicService.class.getName(), command.getComponent().getClassName());
        // Delivers the recorded command with start id 1, as the system would.
        service.onStartCommand(command, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta", MusicProxy.getTrackName());

        // Key releases, and every key while line control is off, are ignored.
        receiver.onReceive(app, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        MusicApp.getSettings().setLineControlOn(false);
        receiver.onReceive(app, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        // A single null check covers both the key release and the previous-key press, since the
        // next command was already popped above.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
