/*
 * Resolves the package's launch intent, which must point at LeAppLoadingActivity. It creates that
 * activity and expects it to finish at once after starting the next screen. The test compares
 * which activity class that next intent resolves to on a phone model and on a tablet model.
 */
package com.lenovo.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lenovo.music.utils.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The launcher opens the phone screens, or the tablet ones on a tablet model, and closes. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The started intent is resolved through the package manager and rewritten with the resolved
     * class name, so getComponent gives a class to compare even when the intent is implicit.
     */
    private static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LeAppLoadingActivity.class.getName(), main.getComponent().getClassName());
        LeAppLoadingActivity loading = Robolectric.buildActivity(LeAppLoadingActivity.class, main).create().get();
        assertTrue(loading.isFinishing());
        Intent next = shadowOf(loading).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
        return new Intent(next).setClassName(app, target.activityInfo.name);
    }

    @Test
    public void phoneOrTabletScreensOpen() {
        // MusicUtils keeps this flag in static state, so it is reset before launching to avoid
        // starting from a value an earlier test left.
        MusicUtils.setQuiting(false);
        assertEquals("com.lenovo.music.activity.phone.BootstrapActivityForPhone", launch().getComponent().getClassName());
        // With a tablet model string in Build.MODEL, the same launch is expected to reach the pad
        // navigation activity instead of the phone bootstrap one.
        ShadowBuild.setModel("Lenovo B8000-F");
        assertEquals("com.lenovo.music.activity.pad.NavigationActivity", launch().getComponent().getClassName());
    }
}
