/*
 * Runs the tablet now-playing flow under Robolectric with a one-song library. The setup adds a
 * song to the fake media store, registers its playback info with the shadow media player, starts
 * the music service and queues the song through MusicProxy. The tests go from the navigation
 * screen's play bar to the queue popup and to MediaPlayerActivity, where they check the lyric and
 * the play/pause state. They also clear the queue, watch the tablet cover cache fill, and check
 * that destroying the screen ends its lyric scroll threads. Each action that posts work is
 * followed by idle() before any assertion reads the result.
 */
package com.lenovo.music.activity.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The pad play bar opens the now-playing screen: it shows the song's lyric, and its button plays and
 * pauses; a row of the bar's queue window plays its song.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = ShadowSandboxAuthority.class)
public class MediaPlayerActivityTest {

    @Before
    public void queueOneSong() throws Exception {
        // The fake store is installed first because the content URI registered below needs the
        // song id that addSong returns.
        FakeMediaStore.install();
        long id = FakeMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(),
                "Alpha", "Ann", "First");
        // A 180000 ms (three-minute) track with no preparation delay. The same info is registered
        // under both the file path and the song's content URI, so the shadow player knows the
        // track whichever of the two sources it is given.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(180000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/Alpha.mp3"), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                android.content.ContentUris.withAppendedId(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)), info);
        Robolectric.buildService(MusicService.class).create();
        // MusicProxy.addToQueue puts the ids in the play queue.
        MusicProxy.addToQueue(new long[] { id }, false);
        // Lets the queued work settle, so each test starts with a queue of one song.
        idle();
    }

    /**
     * The single settling step the tests call after each action that posts work; it delegates to
     * the fake store's settle.
     */
    private static void idle() {
        FakeMediaStore.settle();
    }

    @Test
    public void playBarOpensNowPlayingWhichShowsTheLyricAndPlaysAndPauses() throws Exception {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        idle();
        nav.findViewById(R.id.pad_play_bar_playlist).performClick();
        idle();
        android.widget.PopupWindow queue = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(queue instanceof PlaylistDetailedWindow);
        android.widget.ListView rows = (android.widget.ListView) queue.getContentView().findViewById(R.id.mediaplay_playlist);
        // One row: the song queued in setup.
        assertEquals(1, rows.getAdapter().getCount());
        ((PlaylistDetailedWindow) queue).dismissWindow();

        // The info area starts MediaPlayerActivity. Only the started intent is captured here; it
        // is replayed below to build the screen.
        nav.findViewById(R.id.pad_play_bar_info).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());

        // The lyric file is named artist-title, here "Ann-Alpha.lrc". It is written before the
        // screen is built so the screen finds it when it loads.
        java.io.File lrc = new java.io.File(com.lenovo.music.utils.MusicUtils.lyricPath, "Ann-Alpha.lrc");
        lrc.getParentFile().mkdirs();
        java.nio.file.Files.write(lrc.toPath(),
                "[00:00.00]one\n[00:01.00]two\n[00:02.00]three\n".getBytes("UTF-8"));

        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, started).setup().get();
        idle();
        com.lenovo.music.plugin.lyrics.common.LrcView lyrics =
                (com.lenovo.music.plugin.lyrics.common.LrcView) player.findViewById(R.id.lyrics_view);
        // With a lyric file present, the tip view stays hidden.
        assertEquals(View.GONE, player.findViewById(R.id.lrc_tip_view).getVisibility());
        // The lines start at 0, 1000 and 2000 ms. 2500 ms falls after the third mark, so the index
        // is 2 ("three").
        assertEquals(2, lyrics.getIndexByTime(2500));
        View pause = player.findViewById(R.id.mediaplay_pause_pad);
        // Queuing alone has not started playback, so the first click starts it and the second
        // pauses it.
        assertFalse(MusicProxy.isPlaying());
        pause.performClick();
        idle();
        assertTrue(MusicProxy.isPlaying());
        pause.performClick();
        idle();
        assertFalse(MusicProxy.isPlaying());

        // A row of the play bar's queue window plays its song.
        nav.findViewById(R.id.pad_play_bar_playlist).performClick();
        queue = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        rows = (android.widget.ListView) queue.getContentView().findViewById(R.id.mediaplay_playlist);
        // Clicking row 0 plays the single queued song. The loop allows up to 20 settle passes for
        // playback to start before the assertion.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        for (int i = 0; i < 20 && !MusicProxy.isPlaying(); i++) {
            idle();
        }
        assertTrue(MusicProxy.isPlaying());
    }

    @Test
    public void confirmingClearQueueDismissesTheProgressAndUpdatesTheScreen() throws Exception {
        // The navigation screen is set up before the player screen, the same order in which the
        // first test reaches the player.
        Robolectric.buildActivity(NavigationActivity.class).setup();
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        idle();
        // This button brings up a confirm dialog, and its positive button clears the queue.
        player.findViewById(R.id.media_add_button).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Taken right after the confirm, so this is the dialog shown while the clear runs. After
        // settling, it must be gone, the queue empty and the next button disabled.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        idle();
        assertEquals(0, MusicProxy.getQueueSize());
        assertFalse(progress.isShowing());
        assertFalse(player.findViewById(R.id.mediaplay_next_pad).isEnabled());
    }

    @Test
    public void playingASongOnTheTabletCachesItsGalleryCover() {
        // The device property is set to tablet first. The reset then comes before getInstance, so
        // the refresher read below is obtained only after the override.
        org.robolectric.shadows.ShadowSystemProperties.override("ro.lenovo.device", "tablet");
        com.lenovo.music.business.Singletons.reset(com.lenovo.music.business.manager.LandCoverRefresher.class);
        // What the now-playing gallery asks for; the song is played after that.
        java.util.Map<String, String> covers = com.lenovo.music.business.manager.LandCoverRefresher
                .getInstance(RuntimeEnvironment.getApplication()).getCoverCache();
        // Plays queue position 0, the song from setup. Up to 20 settle passes wait for the cache
        // to get its first entry.
        MusicProxy.playPosition(RuntimeEnvironment.getApplication(), 0);
        for (int i = 0; i < 20 && covers.isEmpty(); i++) {
            idle();
        }
        MusicProxy.pause();
        // Keys are the audio id as a decimal string, hence the "" + prefix.
        assertTrue(covers.containsKey("" + MusicProxy.getAudioId()));
    }

    /** Threads inside the now-playing screen's lyric scroll loop. */
    private static long lyricLoops() {
        // Counts live threads whose current stack has a frame in the LyricScrollTask nested class,
        // so each running scroll loop adds one to the count.
        return Thread.getAllStackTraces().values().stream().filter(s -> java.util.Arrays.stream(s)
                .anyMatch(f -> f.getClassName().endsWith("MediaPlayerActivity$LyricScrollTask"))).count();
    }

    @Test
    public void leavingNowPlayingWhileLyricsScrollEndsTheScrollLoop() throws Exception {
        java.io.File lrc = new java.io.File(com.lenovo.music.utils.MusicUtils.lyricPath, "Ann-Alpha.lrc");
        lrc.getParentFile().mkdirs();
        java.nio.file.Files.write(lrc.toPath(), "[00:00.00]one\n[00:01.00]two\n".getBytes("UTF-8"));
        // Playback starts first, so the screen built below has a playing song with a lyric to
        // scroll.
        MusicProxy.playPosition(RuntimeEnvironment.getApplication(), 0);
        idle();
        assertTrue(MusicProxy.isPlaying());
        // Baseline count taken before the screen exists, so only loops the screen starts are
        // compared.
        long before = lyricLoops();
        Robolectric.buildActivity(MediaPlayerActivity.class).setup().pause().stop().destroy();
        // A fixed 1.5 s wait gives any loop time to leave after the destroy before the threads are
        // counted again.
        Thread.sleep(1500);
        assertEquals(before, lyricLoops());
    }
}
