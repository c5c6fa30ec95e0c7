/*
 * Tests the tablet start. The setup marks the device as a tablet and installs the fake media
 * store. startNavigation runs the loading screen until it launches the navigation intent, then
 * builds NavigationActivity from that intent. The tests read the shown tab through the local
 * activity manager. They check the four-item bar, tab switches from a bar click or from the
 * settings' goto value, that a destroyed navigation leaves that value alone, and that a second
 * back press finishes the screen.
 */
package com.lenovo.music.activity.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.ui.LeAppLoadingActivity;
import com.lenovo.music.ui.pad.NavigationBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowLooper;

/** The tablet start: the loading screen opens the navigation, whose bar switches the tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = ShadowSandboxAuthority.class)
public class NavigationActivityTest {

    @Before
    public void tablet() {
        // Set before any activity is built, so every screen in a test reads the tablet value.
        ShadowSystemProperties.override("ro.lenovo.device", "tablet");
        FakeMediaStore.install();
    }

    private static void idle() {
        FakeMediaStore.settle();
    }

    static NavigationActivity startNavigation() {
        Robolectric.buildActivity(LeAppLoadingActivity.class).setup();
        Intent next = null;
        // Advances the main looper in 500 ms steps, at most 20 times (10 s of looper time), until
        // the loading screen has started an activity.
        for (int i = 0; i < 20 && next == null; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The loading screen's intent names the navigation screen by its action string. That same
        // intent is replayed to build the screen.
        assertEquals("com.lenovo.music.activity.pad.NavigationActivity", next.getAction());
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        idle();
        return nav;
    }

    private static Activity current(NavigationActivity nav) {
        // The tabs are activities hosted by the local activity manager; the current one is the tab
        // on screen.
        return nav.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void startShowsTheBarAndTheLocalSongs() {
        NavigationActivity nav = startNavigation();
        NavigationBar bar = (NavigationBar) nav.findViewById(R.id.navigation_bar);
        assertEquals(4, bar.getChildCount());
        assertTrue(current(nav) instanceof AllSongsActivity);
        // The current item is stored as the string "0", the first tab.
        assertEquals("0", MusicApp.getSettings().getCurrentNavigationItem());
    }

    @Test
    public void barAndGotoSettingSwitchTheTab() {
        NavigationActivity nav = startNavigation();
        NavigationBar bar = (NavigationBar) nav.findViewById(R.id.navigation_bar);
        bar.getChildAt(2).performClick();
        idle();
        assertTrue(current(nav) instanceof DownloadManagementActivity);
        assertEquals(2, bar.getCurrentItem());

        // What LocalSongsFragment's online button writes.
        MusicApp.getSettings().setGotoNavigationItem(1);
        // After settling, the navigation has switched to tab 1 and reset the goto value to -1,
        // marking it as handled.
        idle();
        assertTrue(current(nav) instanceof MyPlaylistsActivity);
        assertEquals(-1, MusicApp.getSettings().getGotoNavigationItem());
    }

    @Test
    public void destroyedNavigationNoLongerFollowsTheGotoSetting() {
        Robolectric.buildActivity(NavigationActivity.class).setup().pause().stop().destroy();
        MusicApp.getSettings().setGotoNavigationItem(1);
        // With the navigation destroyed, nothing resets the value, so it stays 1.
        assertEquals(1, MusicApp.getSettings().getGotoNavigationItem());
    }

    @Test
    public void backTwiceQuits() {
        NavigationActivity nav = startNavigation();
        // The first back press leaves the activity open; the second one finishes it.
        nav.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertFalse(nav.isFinishing());
        nav.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(nav.isFinishing());
    }
}
