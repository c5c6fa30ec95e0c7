/*
 * Starts MusicService, plays one song from FakeMediaStore, and schedules a two-minute sleep timer
 * through MusicUtils. It then sends sleep_alarm three times, collecting the time extra of each
 * timer_action broadcast. The expected outcome is remaining minutes 2 and 1, then, on the third
 * alarm, stopped playback, no scheduled alarm and a stopped service.
 */
package com.lenovo.music.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.utils.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timer: each minute's sleep_alarm counts down, and the last one stops the music.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void sleepTimerCountsDownThenStopsPlayback() {
        Singletons.resetPlayback();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        long id = FakeMediaStore.addSong(app.getContentResolver(), "Alpha", "Ann", "First");
        // Gives the song's content URI a 180000 ms duration in ShadowMediaPlayer; without
        // registered media info the shadow player cannot prepare that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Only create runs, which is enough for the service to exist before playIds is called.
        Robolectric.buildService(MusicService.class).create();
        MusicProxy.playIds(app, new long[] {id}, 0, false);
        // Idling the main looper lets the playback work posted by playIds run before isPlaying is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicProxy.isPlaying());

        final List<Integer> left = new ArrayList<Integer>();
        // The receiver records each broadcast's time extra, or -1 if it is missing.
        // RECEIVER_NOT_EXPORTED is the flag recent API levels require for receivers registered
        // from code.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                left.add(intent.getIntExtra("time", -1));
            }
        }, new IntentFilter("com.lenovo.music.timer_action"), Context.RECEIVER_NOT_EXPORTED);

        MusicUtils.scheduleSleepTimer(app, 2);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats every 60000 ms, one per minute of the timer.
        assertEquals(60000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        // Three alarms for a two-minute timer: the first reports 2, the second 1, and the third
        // stops the music without sending another timer_action, as the size check below shows.
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent("sleep_alarm"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, left.size());
        assertEquals(2, (int) left.get(0));
        assertEquals(1, (int) left.get(1));
        assertFalse(MusicProxy.isPlaying());
        // No alarm remains scheduled once the timer has run out.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(MusicService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
