/*
 * Three tests, each seeding its own state through the application's content resolver and account
 * store, with no fields shared between them. The song-info test adds one song to the fake media
 * store, has PlaylistUtils ask a plain activity to show it, and builds LeSongInfoActivity from the
 * intent that call started. The user-page test inserts a signed-in row into the login user table,
 * opens LeUserInfoActivity, checks its labels and taps quit. The last test signs in for real
 * against a local stub account server through the account sign-in screen, records that user on the
 * music side, quits from the user page, and polls until both sides report signed out.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIdFacade;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.activity.pad.FakeMediaStore;
import com.lenovo.music.onlinesource.db.LoginUserContract;
import com.lenovo.music.onlinesource.oauth.LoginFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.lsf.AccountServer;

/** The song info page shows the song's tags; the user page shows the signed-in user, and quit signs it out. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Test
    public void songInfoShowsTheSongsTags() {
        // The fake store must be installed before addSong, whose returned id is the one handed to
        // showSongInfo.
        FakeMediaStore.install();
        long id = FakeMediaStore.addSong(RuntimeEnvironment.getApplication().getContentResolver(),
                "Alpha", "Ann", "First");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlaylistUtils.showSongInfo(from, id);
        // showSongInfo only starts an activity, so the page is built from the recorded intent and
        // reads exactly the extras that call put there.
        Intent open = shadowOf(from).getNextStartedActivity();
        LeSongInfoActivity page = Robolectric.buildActivity(LeSongInfoActivity.class, open).setup().get();
        // endsWith lets each label carry text before the value itself.
        assertTrue(((TextView) page.findViewById(R.id.name)).getText().toString().endsWith("Alpha"));
        assertTrue(((TextView) page.findViewById(R.id.artist_view)).getText().toString().endsWith("Ann"));
        assertTrue(((TextView) page.findViewById(R.id.time)).getText().toString().endsWith("03:00"));
    }

    @Test
    public void userPageShowsTheSignedInUserAndClosesOnQuit() {
        // The user page fills its labels from this row: nick_name goes to the name label and
        // user_name to the account label, as asserted below.
        ContentValues user = new ContentValues();
        user.put("user_name", "reader");
        user.put("nick_name", "Reader");
        user.put("login_state", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LoginUserContract.CONTENT_URI, user);
        // Quit also signs out at the account service; no server listens on this loopback port.
        AccountStore.getInstance().saveLdsValue(RuntimeEnvironment.getApplication(), "lds", "http://127.0.0.1:9");
        LeUserInfoActivity page = Robolectric.buildActivity(LeUserInfoActivity.class).setup().get();
        assertEquals("Reader", ((TextView) page.findViewById(R.id.le_username)).getText().toString());
        assertEquals("reader", ((TextView) page.findViewById(R.id.le_account)).getText().toString());
        // isFinishing is checked straight after the click with no looper idling, so the page
        // closes on the click itself, not after the sign-out request returns.
        page.findViewById(R.id.quit_account).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void quitSignsTheAccountOut() throws Exception {
        // The stub server holds one account, and its URL is saved under "lds" so the account code
        // sends its requests there.
        AccountServer server = new AccountServer();
        server.addAccount("user@example.com", "secret1");
        Context context = RuntimeEnvironment.getApplication();
        AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
        // The package gets a signature before the sign-in screen is built, so code that reads the
        // app's signing info finds one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] { new Signature("30820100") };
        // Signed in on the account part's sign-in screen, then as the music side keeps it.
        PsLoginCommonActivity login = Robolectric.buildActivity(PsLoginCommonActivity.class).setup().get();
        // The sign-in screen's views are looked up by resource name under the app package rather
        // than through R.
        String pkg = context.getPackageName();
        ((EditText) login.findViewById(context.getResources().getIdentifier("at_account", "id", pkg))).setText("user@example.com");
        ((EditText) login.findViewById(context.getResources().getIdentifier("et_password", "id", pkg))).setText("secret1");
        Thread.sleep(1100); // the login button ignores a tap within a second of the last one
        login.findViewById(context.getResources().getIdentifier("b_login", "id", pkg)).performClick();
        // Polls at most 200 times, sleeping 50 ms and idling the main looper each round (about 10
        // s), so callbacks posted by the sign-in get to run; it stops as soon as a user is
        // reported.
        for (int i = 0; i < 200 && LenovoIdFacade.getLoginUser(context) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("user@example.com", LenovoIdFacade.getLoginUser(context));
        // The music side keeps its own signed-in row; without it LoginFacade would not report
        // signed in, and quit would have nothing to sign out.
        ContentValues user = new ContentValues();
        user.put("user_name", "user@example.com");
        user.put("login_state", 1);
        context.getContentResolver().insert(LoginUserContract.CONTENT_URI, user);

        LeUserInfoActivity page = Robolectric.buildActivity(LeUserInfoActivity.class).setup().get();
        page.findViewById(R.id.quit_account).performClick();
        // The same bounded polling, now waiting for the music side to report signed out.
        for (int i = 0; i < 200 && LoginFacade.getInstance(context).isLoggedIn(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped before the assertions so it is shut down even when one of them
        // fails.
        server.stop();
        assertFalse(LoginFacade.getInstance(context).isLoggedIn());
        assertNull(LenovoIdFacade.getLoginUser(context));
    }
}
