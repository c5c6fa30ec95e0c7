/*
 * Drives the program's start as a device would: it starts the launcher entry, then follows every
 * intent each activity starts into a new activity until none is left, and checks which screen is
 * in front. Before each test, the library singletons are reset and the fake media store is filled
 * with three songs. Every controller made is kept, so the teardown can destroy any activity still
 * alive and clear the quitting flag the declining test leaves set. The tablet test changes the
 * screen qualifier and the device-kind property, and restores that property itself.
 */
package com.lenovo.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.activity.pad.NavigationActivity;
import com.lenovo.music.activity.pad.ShadowSandboxAuthority;
import com.lenovo.music.activity.phone.BootstrapActivityForPhone;
import com.lenovo.music.activity.phone.LocalAllSongsActivity;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.MusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program's start from its launcher entry: on a phone the first-run prompt, the welcome pages
 * and MainActivity with the store's songs, or the end of the program when the prompt is declined;
 * on a tablet NavigationActivity with the songs in its first tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class StartPathTest {

    /**
     * The phone test expects the count text to read "3" and all three titles to show; the tablet
     * test checks only the first two.
     */
    private static final String[] SONGS = {"Morning Light", "Night Drive", "River Song"};

    /**
     * Filled by start in launch order and walked by closeScreens.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void songs() {
        // Reset first, so that no state left by an earlier test in the same runner reaches the
        // store's install or the launch.
        LocalLibrarySingletons.reset();
        // Set before any activity is built, so code that reads this system property during the
        // start sees this path.
        System.setProperty("sus.version.list", "stubs/sus/versions.json");
        FakeMediaStore.install();
        for (String title : SONGS) {
            // All three share one artist and one album; addSong gives each a path built from its
            // title.
            FakeMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(), title, "Anna Bell", "Days");
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : started) {
            // Only activities not yet destroyed are driven through pause, stop and destroy.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // The declining test leaves the program marked as quitting; without this reset, a later
        // test's launcher entry would close at once.
        MusicUtils.setQuiting(false);
    }

    @Test
    public void phoneFirstRunShowsPromptThenWelcomeThenSongs() {
        // Here launch stops at the bootstrap activity, because nothing is started while the prompt
        // waits for an answer.
        Activity front = launch();
        assertTrue(front instanceof BootstrapActivityForPhone);
        // The prompt is a popup window, so it is found through the application shadow rather than
        // in the activity's views.
        PopupWindow prompt = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        View agree = prompt.getContentView().findViewById(R.id.cta_confirm_btn);
        assertEquals(front.getString(R.string.start_cta_agree), ((TextView) agree).getText().toString());

        agree.performClick();
        settle();
        assertFalse(prompt.isShowing());
        // Agreeing starts no activity by itself; the bootstrap activity stays in front for the
        // welcome pages.
        assertNull(next(front));
        // The welcome pages replace the loading picture; the last one's button goes on.
        ViewPager pages = (ViewPager) front.findViewById(R.id.welcome_viewpager);
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals(View.GONE, front.findViewById(R.id.app_loading).getVisibility());
        assertEquals(5, pages.getAdapter().getCount());
        View go = null;
        // Only the pages the pager has already created as children are searched.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.btn_view);
            if (button.getVisibility() == View.VISIBLE) {
                // Fails if a second page also shows its button, so exactly one button is taken.
                assertNull(go);
                go = button;
            }
        }
        go.performClick();
        settle();

        // The button's click, after settle, leaves exactly one intent queued: the hand-over to
        // MainActivity.
        Intent toMain = next(front);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(front.isFinishing());
        front = start(toMain);
        // MusicApp keeps a reference to the resumed main activity, and it must be this instance.
        assertEquals(front, MusicApp.getMainActivity());
        assertNotNull(((com.lenovo.music.plugin.sm.SlidingMenu) front.findViewById(R.id.sliding_layout)).getMenu());
        // The first page counts the store's songs; its local entry lists them.
        MainActivity main = (MainActivity) front;
        // MainActivity hosts its pages as child activities, so the page's views are reached
        // through its LocalActivityManager.
        Activity page = main.getLocalActivityManager().getCurrentActivity();
        assertEquals("3", ((TextView) page.findViewById(R.id.mymusic_local_num_text)).getText().toString());
        page.findViewById(R.id.mumusic_local_text).performClick();
        settle();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LocalAllSongsActivity);
        // Collects every visible text in the whole window, including the child page's list rows; a
        // failed check prints the collected list.
        List<String> texts = texts(front.getWindow().getDecorView(), new ArrayList<String>());
        for (String title : SONGS) {
            assertTrue(texts + "", texts.contains(title));
        }
        // Agreeing without ticking the box asks again next time; the welcome pages are seen.
        assertFalse(MusicPreferences.getBooleanOrDefault(front, "cta_v3.0.x_tip", false));
        assertTrue(MusicPreferences.getBooleanOrDefault(front, "welcome_v3.0.x_tip", false));
    }

    @Test
    public void phoneDecliningThePromptEndsTheProgram() {
        Activity front = launch();
        PopupWindow prompt = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Cancel is clicked before the security manager is swapped, because the exit itself only
        // happens later, in settle, when the posted work runs.
        prompt.getContentView().findViewById(R.id.cta_cancel_btn).performClick();
        // Stays null if no exit was tried, which fails the check below.
        Integer status = null;
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, so System.exit becomes an exception the test can catch instead of
        // ending the JVM; checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            settle();
        } catch (ExitCalled e) {
            status = e.status;
        } finally {
            // The earlier manager is restored whether or not an exit was caught.
            System.setSecurityManager(before);
        }
        assertEquals(Integer.valueOf(0), status);
        assertFalse(prompt.isShowing());
        assertNull(next(front));
        // While the program is ending, its launcher entry closes without opening anything.
        Activity again = start(launcherIntent());
        assertTrue(again.isFinishing());
        assertNull(next(again));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletStartShowsNavigationWithSongs() {
        // Makes the start take its tablet route; the finally block sets it back to empty, so later
        // tests take the phone route.
        ShadowSystemProperties.override("ro.lenovo.device", "tablet");
        try {
            Activity front = launch();
            assertTrue(front instanceof NavigationActivity);
            List<String> texts = texts(front.getWindow().getDecorView(), new ArrayList<String>());
            assertTrue(texts + "", texts.contains(SONGS[0]) && texts.contains(SONGS[1]));
        } finally {
            ShadowSystemProperties.override("ro.lenovo.device", "");
        }
    }

    /**
     * A SecurityException, since that is what checkExit may throw; it carries the status given to
     * System.exit.
     */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    private static Intent launcherIntent() {
        // Limited to this package, so queryIntentActivities in start finds only the program's own
        // launcher activity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the launcher entry and the activities it opens in turn; returns the one in front. */
    private Activity launch() {
        Activity front = start(launcherIntent());
        // Each call to next takes one intent, so the loop ends once the front activity has started
        // nothing more.
        for (Intent next = next(front); next != null; next = next(front)) {
            front = start(next);
        }
        return front;
    }

    private Activity start(Intent intent) {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // An explicit component wins; otherwise the first resolved activity is used, and an intent
        // that resolves to nothing throws here.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : found.get(0).activityInfo.name;
        try {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(name), intent).setup();
            // Recorded before settle, so the teardown still destroys this activity if settle
            // throws, for example on a caught exit.
            started.add(c);
            settle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent next(Activity front) {
        // Intents started through the application context queue on the application shadow, and
        // those from the activity queue on its own shadow; the application's queue is taken first.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? next : Shadows.shadowOf(front).getNextStartedActivity();
    }

    private static void settle() {
        // Each of the six rounds runs 500 ms of main-looper time and then FakeMediaStore.settle,
        // about 1 s of real sleep. That makes 3 s of delayed posts and about 6 s for query
        // threads.
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            FakeMediaStore.settle();
        }
    }

    private static List<String> texts(View v, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden pages add
        // no text.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }
        return out;
    }
}
