/*
 * Opens the welcome pages through the intent that SettingsActivity's welcome row started, then
 * walks the pager to its last page. It also inserts a signed-in user row through the content
 * resolver, builds LeUserSettingActivity, and checks its account text before and after the quit
 * row.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.db.LoginUserContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome pages that settings open, and the user settings page. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAndUserSettingTest {

    @Test
    public void welcomePagesOpenFromSettingsAndTheLastOneCloses() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.welcome).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        WelcomePageActivity page = Robolectric.buildActivity(WelcomePageActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.welcome_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // Jumps to the last of the five pages without animation. ViewPager keeps only pages within
        // its offscreen limit as children, so the loop below looks at the last page and its near
        // neighbours.
        pager.setCurrentItem(4, false);
        // Only the last page shows its close button.
        int shown = 0;
        android.view.View close = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every child page is expected to contain btn_view; a page without it would make this
            // lookup null and the visibility check throw.
            android.view.View button = pager.getChildAt(i).findViewById(R.id.btn_view);
            if (button.getVisibility() == android.view.View.VISIBLE) {
                shown++;
                close = button;
            }
        }
        // Exactly one visible button among the laid-out pages shows that the neighbours of the
        // last page hide theirs.
        assertEquals(1, shown);
        close.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void userSettingShowsTheSignedInAccountAndQuitClearsIt() {
        ContentValues user = new ContentValues();
        user.put("user_name", "reader");
        user.put("nick_name", "Reader");
        user.put("login_state", 1);
        // The row is inserted before the page is built, so it is already stored when setup runs.
        // login_state 1 marks it as signed in.
        RuntimeEnvironment.getApplication().getContentResolver().insert(LoginUserContract.CONTENT_URI, user);
        LeUserSettingActivity page = Robolectric.buildActivity(LeUserSettingActivity.class).setup().get();
        TextView account = (TextView) page.findViewById(R.id.le_account);
        assertEquals("Reader", account.getText().toString());
        page.findViewById(R.id.quit_account).performClick();
        // After quitting, the account field is emptied, not hidden.
        assertEquals("", account.getText().toString());
    }
}
