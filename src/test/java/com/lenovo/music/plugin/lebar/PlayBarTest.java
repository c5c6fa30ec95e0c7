/*
 * Puts two songs in the fake media store with 180-second media info, and writes a three-line lyric
 * file for the first song under MusicUtils.lyricPath. It then starts MusicService and MainActivity
 * and plays the queue from the first song. The test checks the play bar's title and artist, and
 * reads the lyric view's private lrcRows field to count the parsed lines. Clicking the bar's song
 * container and then its list button, each followed by 500 ms of looper time, shows the full
 * player and then the play queue of both songs.
 */
package com.lenovo.music.plugin.lebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.activity.pad.ShadowSandboxAuthority;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.plugin.lyrics.common.LrcView;
import com.lenovo.music.utils.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;

/**
 * The main screen's play bar shows the playing song, its lyric view holds the song's lyric, and a
 * tap on the song opens the full player, where the list button shows the play queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class PlayBarTest {

    @Test
    public void playBarShowsTheSongAndItsLyric() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        long[] ids = {FakeMediaStore.addSong(app.getContentResolver(), "Alpha", "Ann", "First"),
                FakeMediaStore.addSong(app.getContentResolver(), "Beta", "Bob", "Second")};
        for (long id : ids) {
            // ShadowMediaPlayer can only prepare a data source that has media info; both songs get
            // 180000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // Named from the first song's title and artist, the pair the play bar shows once playback
        // starts.
        File lyric = new File(MusicUtils.lyricPath + "Alpha-Ann.lrc");
        lyric.getParentFile().mkdirs();
        FileWriter out = new FileWriter(lyric);
        // Three timed lines, at 0, 2 and 4 seconds, so the parsed row count asserted below is 3.
        out.write("[00:00.00]one\n[00:02.00]two\n[00:04.00]three\n");
        out.close();

        Robolectric.buildService(MusicService.class).create().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicProxy.playIds(app, ids, 0, false);
        // 100 ms of looper time lets the service's playback callbacks update the play bar and load
        // the lyric.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("Alpha", ((TextView) main.findViewById(R.id.playbar_songname)).getText().toString());
        assertEquals("Ann", ((TextView) main.findViewById(R.id.playbar_artistname)).getText().toString());
        LrcView lyrics = (LrcView) main.findViewById(R.id.lyrics_view);
        // lrcRows is private, so it is read through ReflectionHelpers.
        List<?> rows = ReflectionHelpers.getField(lyrics, "lrcRows");
        assertEquals(3, rows.size());

        // A tap on the bar's song opens the full player over the screen.
        assertTrue(LebarEventRequester.isAllEventsReady());
        main.findViewById(R.id.playbar_container5).performClick();
        // 500 ms of looper time lets the opening event run its actions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, main.findViewById(R.id.playcontent_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.group_seek_group).getVisibility());

        // The list button shows the play queue in place of the player.
        main.findViewById(R.id.playbar_button1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, main.findViewById(R.id.group_playlist).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.group_playzone).getVisibility());
        // The queue list holds both songs passed to playIds.
        assertEquals(2, ((android.widget.ListView) main.findViewById(R.id.mediaplay_playlist)).getAdapter().getCount());
    }
}
