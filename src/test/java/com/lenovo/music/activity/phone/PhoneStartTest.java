package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.localsource.LegacyMediaStore;
import com.lenovo.music.utils.MusicPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone start: the bootstrap screen (guide already seen) opens MainActivity, which holds the
 * sliding menu and shows its first page; the menu's pages come up inside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lenovo.music.activity.pad.ShadowSandboxAuthority.class)
public class PhoneStartTest {

    @Test
    public void bootstrapOpensMainWithItsFirstPage() {
        LegacyMediaStore.install();
        MusicPreferences.putBoolean2(RuntimeEnvironment.getApplication(), "welcome_v3.0.x_tip", true);
        MusicPreferences.putBoolean2(RuntimeEnvironment.getApplication(), "cta_v3.0.x_tip", true);

        BootstrapActivityForPhone bootstrap = Robolectric.buildActivity(BootstrapActivityForPhone.class,
                new Intent("com.lenovo.music.activity.phone.BootstrapActivityForPhone")).setup().get();
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(bootstrap).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(main, MusicApp.getMainActivity());
        assertNotNull(((com.lenovo.music.plugin.sm.SlidingMenu) main.findViewById(R.id.sliding_layout)).getMenu());
        Activity first = main.getLocalActivityManager().getCurrentActivity();
        Class<?> expected = MusicApp.getAppEnvironment().isFullVersion()
                ? MyMusicActivity.class : LocalAllSongsActivity.class;
        assertTrue(expected.isInstance(first));

        // A menu entry replaces the page in the same frame.
        main.switchPageWithExtras(MusicPageType.LOCAL_SEARCH, null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LocalSearchActivity);
    }
}
