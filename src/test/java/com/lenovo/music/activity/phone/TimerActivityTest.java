package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The sleep timer: its switch sets the timer and broadcasts the minutes; off broadcasts 0. */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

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
        TimerActivity.timerEnabled = false;
        TimerActivity page = Robolectric.buildActivity(TimerActivity.class).setup().get();
        page.findViewById(R.id.timer_switch).performClick();
        assertTrue(TimerActivity.timerEnabled);
        int minutes = MusicApp.getAppEnvironment().getTimerMinutes();
        assertEquals(minutes, lastTime());
        assertEquals(minutes, MusicApp.getSettings().getScheduleSleepTime(-1));

        page.findViewById(R.id.timer_switch).performClick();
        assertFalse(TimerActivity.timerEnabled);
        assertEquals(0, lastTime());
    }
}
