/*
 * Opens an audio file through a VIEW intent, with Robolectric's media player shadow told that the
 * file's URI is a 60-second clip, and checks the preview screen. It plays, shows the file name,
 * sizes its bar, seeks by key and pauses by button. It also checks that playback stops on a
 * transient focus loss and resumes on regain. The preview's private fields player and
 * audioFocusListener are read by reflection, so renaming them breaks these tests.
 */
package com.lenovo.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** An audio file opened with VIEW plays in the preview, which pauses and seeks it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPreviewTest {

    @Test
    public void viewedAudioPlaysPausesAndSeeks() {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///sdcard/Music/preview.mp3");
        // MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay, so preparing
        // finishes on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg");

        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        // The first handler the package manager finds must be the starter activity, not the
        // preview itself.
        assertEquals(AudioPreviewStarter.class.getName(), handlers.get(0).activityInfo.name);
        AudioPreviewStarter starter = Robolectric.buildActivity(AudioPreviewStarter.class, view).setup().get();
        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());
        // The starter only forwards: it starts the preview with the same data URI and finishes.
        assertTrue(starter.isFinishing());

        AudioPreviewActivity preview = Robolectric.buildActivity(AudioPreviewActivity.class, next).setup().get();
        // Runs the posted prepare and start callbacks, so the player is playing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(preview, "player");
        assertTrue(player.isPlaying());
        assertEquals("preview.mp3", ((TextView) preview.findViewById(R.id.aduio_song_view)).getText().toString());
        SeekBar bar = (SeekBar) preview.findViewById(R.id.audio_progress);
        // The bar's range is the clip's duration in milliseconds.
        assertEquals(60000, bar.getMax());

        // A key on the bar seeks (by a twentieth), the play button pauses.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        // With a 60000 ms clip, a twentieth is 60000 / 20 = 3000 ms, so one right key moves the
        // position to at least 3000.
        assertTrue(player.getCurrentPosition() >= 3000);
        preview.findViewById(R.id.aduio_control_play).performClick();
        // Checked without idling, so the pause must take effect within the click itself.
        assertFalse(player.isPlaying());
    }

    @Test
    public void playbackComesBackAfterACallTookTheSound() {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///sdcard/Music/call.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Built directly from a VIEW intent, skipping the starter.
        AudioPreviewActivity preview = Robolectric.buildActivity(AudioPreviewActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(preview, "player");
        AudioManager.OnAudioFocusChangeListener focus = ReflectionHelpers.getField(preview, "audioFocusListener");

        // The listener is called directly in place of the audio manager, as when a call takes the
        // sound.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Two seconds of looper time are run, so a resume that is posted with a delay up to that
        // long still counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player.isPlaying());
    }
}
