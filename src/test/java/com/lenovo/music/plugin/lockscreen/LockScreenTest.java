/*
 * Starts MusicService with the lock-screen setting on, sends ACTION_SCREEN_OFF, and expects a
 * recorded start of LockScreenActivity, which the test then builds from that intent. It checks the
 * hour text against LockScreenText.getHourText. It then feeds the slider an upward slide from y
 * 700 to y 300, after which the activity is finishing. With the setting off, a second screen-off
 * starts no activity.
 */
package com.lenovo.music.plugin.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.business.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** With the setting on, the music lock screen comes up when the screen goes off; a slide up unlocks. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Test
    public void screenOffBringsUpTheLockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        Robolectric.buildService(MusicService.class).create().get();
        MusicApp.getSettings().setLockScreen(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast reaches receivers only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        assertEquals(LockScreenText.getHourText(), ((TextView) lock.findViewById(R.id.lockscreen_hour)).getText().toString());
        LockScreenView slider = (LockScreenView) lock.findViewById(R.id.sliding);
        // Explicit bounds of 480 by 800 give the slider a size, which its touch coordinates need.
        slider.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        // The slide runs from y 700 down the screen up to y 300, a 400-pixel upward move over 100
        // ms.
        slider.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 700, 0));
        slider.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 240, 400, 0));
        slider.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 240, 300, 0));
        assertTrue(lock.isFinishing());

        MusicApp.getSettings().setLockScreen(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier start was already popped, so any start found here would come from the second
        // screen-off.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
