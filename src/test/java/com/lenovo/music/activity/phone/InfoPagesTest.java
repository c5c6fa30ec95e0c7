package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.onlinesource.db.LoginUserContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The song info page shows the song's tags; the user page shows the signed-in user and closes on quit. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Test
    public void songInfoShowsTheSongsTags() {
        FakeMediaStore.install();
        long id = FakeMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(),
                "Alpha", "Ann", "First");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlaylistUtils.showSongInfo(from, id);
        Intent open = shadowOf(from).getNextStartedActivity();
        LeSongInfoActivity page = Robolectric.buildActivity(LeSongInfoActivity.class, open).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.name)).getText().toString().endsWith("Alpha"));
        assertTrue(((TextView) page.findViewById(R.id.artist_view)).getText().toString().endsWith("Ann"));
        assertTrue(((TextView) page.findViewById(R.id.time)).getText().toString().endsWith("03:00"));
    }

    @Test
    public void userPageShowsTheSignedInUserAndClosesOnQuit() {
        ContentValues user = new ContentValues();
        user.put("user_name", "reader");
        user.put("nick_name", "Reader");
        user.put("login_state", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LoginUserContract.CONTENT_URI, user);
        LeUserInfoActivity page = Robolectric.buildActivity(LeUserInfoActivity.class).setup().get();
        assertEquals("Reader", ((TextView) page.findViewById(R.id.le_username)).getText().toString());
        assertEquals("reader", ((TextView) page.findViewById(R.id.le_account)).getText().toString());
        page.findViewById(R.id.quit_account).performClick();
        assertTrue(page.isFinishing());
    }
}
