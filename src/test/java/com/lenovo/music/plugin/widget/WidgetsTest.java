/*
 * A Robolectric test that plays two fake songs through MusicService and places both home screen
 * widgets via ShadowAppWidgetManager. It checks that each widget shows the playing title and
 * artist. A tap on next sends the service its next command, which the test hands to onStartCommand
 * itself. After a by-hand update broadcast, both widgets show the second song. The main looper is
 * idled after each step whose result is read next.
 */
package com.lenovo.music.plugin.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Both home screen widgets show the playing song, and their buttons send the service commands. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Returns the text of the widget child with the given id. The id has to name a TextView, or
     * the cast throws.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetsShowTheSongAndSkipIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        // Two songs make a queue that next can move through; each gets media info below so the
        // shadow player can prepare it.
        long[] ids = {FakeMediaStore.addSong(app.getContentResolver(), "Alpha", "Ann", "First"),
                FakeMediaStore.addSong(app.getContentResolver(), "Beta", "Bob", "Second")};
        for (long id : ids) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Start index 0 makes "Alpha" the playing song, the one the widgets should show first.
        MusicProxy.playIds(app, ids, 0, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Placing a widget makes it ask the running service for the song.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the given layout and lets the provider fill it in. The idle after
        // both lets their update work finish before the text is read.
        int small = widgets.createWidget(MediaAppWidgetProvider.class, R.layout.app_widget_view);
        int big = widgets.createWidget(MediaAppBigWidgetProvider.class, R.layout.app_big_widget_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", text(widgets.getViewFor(small), R.id.tv_songname));
        assertEquals("Ann", text(widgets.getViewFor(small), R.id.tv_artist));
        assertEquals("Alpha", text(widgets.getViewFor(big), R.id.tv_songname));

        // Clearing the started-service record makes the next intent read the one the click
        // produced.
        shadowOf(app).clearStartedServices();
        widgets.getViewFor(small).findViewById(R.id.img_next).performClick();
        // The shadow only records the start; nothing reaches the service until the test passes the
        // intent to onStartCommand.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("com.lenovo.music.musicservicecommand.next", command.getAction());
        service.onStartCommand(command, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta", MusicProxy.getTrackName());
        // The widgets' next update shows the new song.
        new MediaAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {small}));
        // Each provider only refreshes the ids in the extra, so each broadcast names its own
        // widget.
        new MediaAppBigWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {big}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta", text(widgets.getViewFor(small), R.id.tv_songname));
        assertEquals("Beta", text(widgets.getViewFor(big), R.id.tv_songname));

        // The big widget's play button is expected to send togglepause; this intent is only
        // checked, not delivered.
        widgets.getViewFor(big).findViewById(R.id.img_play).performClick();
        assertEquals("com.lenovo.music.musicservicecommand.togglepause",
                shadowOf(app).getNextStartedService().getAction());
    }
}
