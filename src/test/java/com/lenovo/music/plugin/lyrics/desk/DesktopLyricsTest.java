/*
 * An end-to-end Robolectric test that adds a song to the fake media store and writes a matching
 * lyric file. It plays the song through MusicProxy, then sends the desktop-lyric action to
 * MusicService twice. The first start shows a DesktopLrcView holding the file's rows. The second
 * removes the view and leaves none of its receivers registered. The main looper is idled after
 * each step so work the service posted has run before the next check.
 */
package com.lenovo.music.plugin.lyrics.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

/** The desktop lyric comes up over other apps with the playing song's lyric, and goes again. */
@RunWith(RobolectricTestRunner.class)
public class DesktopLyricsTest {

    @Test
    public void desktopLyricShowsTheSongsLyric() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        long id = FakeMediaStore.addSong(app.getContentResolver(), "Alpha", "Ann", "First");
        // ShadowMediaPlayer needs info registered for a data source before a player given that
        // source can be prepared. Here the song's content URI gets a 180 s duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The name is title-artist.lrc for the song added above ("Alpha" by "Ann"). This is the
        // name under lyricPath that the service is expected to look up.
        File lyric = new File(MusicUtils.lyricPath + "Alpha-Ann.lrc");
        lyric.getParentFile().mkdirs();
        FileWriter out = new FileWriter(lyric);
        out.write("[00:00.00]one\n[00:02.00]two\n[00:04.00]three\n");
        out.close();

        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        MusicProxy.playIds(app, new long[] {id}, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The first start with this action brings the desktop lyric up.
        service.onStartCommand(new Intent("com.lenovo.music.desktoplyric_action"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The view is read from the service's private field; three rows are expected, matching the
        // three time tags written above.
        DesktopLrcView shown = ReflectionHelpers.getField(service, "desktopLrcView");
        assertEquals(3, shown.getDeslrc().getLrcpac().size());
        assertEquals("one", shown.getDeslrc().getLrcpac().get(0).getContent());

        // The same action a second time takes the lyric down again, so the action toggles.
        service.onStartCommand(new Intent("com.lenovo.music.desktoplyric_action"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(service, "desktopLrcView"));
        // The check covers DesktopLrcView's nested and anonymous receiver classes too, since their
        // names begin with its class name.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver.getClass().getName().startsWith(DesktopLrcView.class.getName()));
        }
    }
}
