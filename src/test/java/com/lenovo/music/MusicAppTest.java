/*
 * Checks that the application named in the manifest, as Robolectric creates it, has done its
 * start-up work. It must register itself as the instance, pick the full version, make the cache
 * folder, bind the download service, register the cover receiver, load the tags and pass settings
 * changes on as a broadcast. A second test pushes an activity onto the utility stack and finishes
 * it by class.
 */
package com.lenovo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.TagCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

/** The application that the manifest names starts with every step of onCreate. */
@RunWith(RobolectricTestRunner.class)
public class MusicAppTest {

    @Test
    public void onCreateSetsUpEnvironmentSettingsFoldersServicesReceiversAndTags() throws Exception {
        MusicApp app = (MusicApp) RuntimeEnvironment.getApplication();
        // The application Robolectric built must be the one the static accessor returns.
        assertSame(app, MusicApp.getInstance());
        // The manifest's SUS_CHANNEL is "common", so the full version runs.
        assertEquals(AppEnvironment.AppCategory.APP_CATE_COMMON, MusicApp.getAppEnvironment().getAppCategory());
        assertTrue(MusicApp.getAppEnvironment().isFullVersion());
        assertTrue(new File(MusicUtils.cachePath).isDirectory());

        ShadowApplication shadow = shadowOf(app);
        // Only checks that some service connection is bound.
        assertFalse("download service not bound", shadow.getBoundServiceConnections().isEmpty());
        boolean coverReceiver = false;
        for (ShadowApplication.Wrapper w : shadow.getRegisteredReceivers()) {
            coverReceiver |= w.getIntentFilter().hasAction("com.lenovo.music.metachanged_action");
        }
        assertTrue("album cover receiver not registered", coverReceiver);
        assertFalse(TagCatalog.groupTags().isEmpty());

        // The settings watcher passes a screen setting change on to the screens.
        MusicApp.getSettings().setKeepScreenBright(!MusicApp.getSettings().isKeepScreenBright());
        boolean notified = false;
        // Polls up to 1000 rounds of 10 ms, idling the looper each time so the watcher's posted
        // work can send its broadcast.
        for (int i = 0; i < 1000 && !notified; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadow.getBroadcastIntents()) {
                notified |= "com.lenovo.music.update_screen_state_action".equals(sent.getAction());
            }
            Thread.sleep(10);
        }
        assertTrue("settings change not passed on", notified);
    }

    @Test
    public void finishActivityFinishesTheStackedActivityOfThatClass() {
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        MusicUtils.pushActivity(screen);
        MusicUtils.finishActivity(Activity.class);
        assertTrue(screen.isFinishing());
        // Finishing also removes the activity from the stack.
        assertTrue(MusicUtils.isActivityNotStacked(screen));
    }
}
