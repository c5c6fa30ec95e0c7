/*
 * Flips the earphone setting and reads MusicApp's settings back, then reads the intent
 * Robolectric's activity shadow recorded when the about row started an activity.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: a row flips its stored setting, and the about row opens the about page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void rowChangesTheSettingAndAboutOpensTheAboutPage() {
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Reading the value first makes the test independent of the default. For example, false
        // before the click means true is expected after it.
        boolean before = MusicApp.getSettings().isPauseWhenEarphoneOff();
        page.findViewById(R.id.pause_music_when_earphone_off).performClick();
        assertEquals(!before, MusicApp.getSettings().isPauseWhenEarphoneOff());

        page.findViewById(R.id.about).performClick();
        // The about click is the only start in this test, so the next recorded intent is the one
        // it sent.
        assertEquals(LenovoAboutActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
