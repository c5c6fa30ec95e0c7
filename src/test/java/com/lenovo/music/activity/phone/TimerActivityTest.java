/*
 * Drives TimerActivity's switch and lifecycle and reads the broadcasts recorded by Robolectric's
 * application shadow to find the minutes the timer sent. The second test finds the
 * ServiceConnection nested in BaseActivity among the bound connections. It calls
 * onServiceDisconnected as if the service's process had died, destroys the page, and expects the
 * same connection in the unbound list.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/** The sleep timer: its switch sets the timer and broadcasts the minutes; off broadcasts 0. */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    /**
     * Scans every recorded broadcast and keeps the latest timer_action, so later ones win. For
     * example, broadcasts with time 30 and then 0 give 0. It returns -1 when there is no such
     * broadcast or it lacks the extra.
     */
    private static int lastTime() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = null;
        for (Intent i : sent) {
            if ("com.lenovo.music.timer_action".equals(i.getAction())) {
                last = i;
            }
        }
        return last == null ? -1 : last.getIntExtra("time", -1);
    }

    @Test
    public void switchSetsAndCancelsTheTimer() {
        // timerEnabled is static and outlives any one page, so it is set false before building the
        // page. Otherwise the first click could turn the timer off instead of on.
        TimerActivity.timerEnabled = false;
        TimerActivity page = Robolectric.buildActivity(TimerActivity.class).setup().get();
        page.findViewById(R.id.timer_switch).performClick();
        assertTrue(TimerActivity.timerEnabled);
        // The expected minutes come from the app environment, and both the broadcast and the
        // stored sleep time must equal them. The -1 default makes a missing stored value fail.
        int minutes = MusicApp.getAppEnvironment().getTimerMinutes();
        assertEquals(minutes, lastTime());
        assertEquals(minutes, MusicApp.getSettings().getScheduleSleepTime(-1));

        page.findViewById(R.id.timer_switch).performClick();
        assertFalse(TimerActivity.timerEnabled);
        assertEquals(0, lastTime());
    }

    @Test
    public void aDroppedMusicServiceIsStillReleasedWhenThePageCloses() {
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ServiceConnection page = null;
        for (ServiceConnection c : app.getBoundServiceConnections()) {
            // Matching on the enclosing class separates BaseActivity's connection from any others.
            // If several match, the last one wins; if none match, page stays null and the next
            // call throws.
            if (c.getClass().getEnclosingClass() == com.lenovo.music.activity.BaseActivity.class) {
                page = c;
            }
        }
        // The music service's process dies while the page is open.
        page.onServiceDisconnected(new ComponentName(controller.get(), "com.lenovo.music.business.service.MusicService"));
        // Running the whole lifecycle to destroy is what has to unbind the connection after it was
        // already reported disconnected.
        controller.pause().stop().destroy();
        assertTrue(app.getUnboundServiceConnections().contains(page));
    }
}
