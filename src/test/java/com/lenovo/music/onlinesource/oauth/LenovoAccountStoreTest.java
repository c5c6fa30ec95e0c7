/*
 * Runs the my-music login from end to end against a local account server stub. setUp registers one
 * account, records the stub's URL as the account store's "lds" value, and fixes the SIM state and
 * the app signature. The test then builds each sign-in and account screen by hand from the intent
 * the previous step recorded, because Robolectric records activity starts rather than launching
 * them. waitFor covers the steps that finish asynchronously. The test checks that
 * LenovoAccountStore reports the same id and ticket the account library stored, and that a
 * sign-out clears them; tearDown stops the server.
 */
package com.lenovo.music.onlinesource.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.music.R;
import com.lenovo.music.activity.pad.ShadowSandboxAuthority;
import com.lenovo.music.activity.phone.LeUserInfoActivity;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.activity.phone.MyMusicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.lsf.AccountServer;

/**
 * The my-music page's login signs in through the account part; the page shows the account, the
 * cloud lists get its id and ticket, and a sign-out on the account page clears them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public class LenovoAccountStoreTest {

    /**
     * A fresh stub per test, holding the one account that setUp adds; tearDown stops it.
     */
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.addAccount("user@example.com", "secret1");
        context = RuntimeEnvironment.getApplication();
        // Stores the stub's URL as the account store's "lds" value, so the account library's
        // sign-in requests go to this per-test server.
        AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
        // Without a SIM the sign-in screen offers no one-key login; the ticket request names the
        // app's signature.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] { new Signature("30820100") };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks a view id up by its resource name, for the account library's views that this test does
     * not reach through R. getIdentifier returns 0 for an unknown name.
     */
    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /**
     * Polls for up to 10 s. Each round sleeps 50 ms so the server threads can work, then idles the
     * main looper so their posted callbacks run. A condition that turns true after three rounds
     * returns in about 150 ms; one that never does fails the final assert.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Pops the next activity start recorded on the application, or returns null once none are
     * left, which the drain loop below relies on.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void myMusicLoginSignsInShowsTheAccountAndSignOutClearsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page shown inside the main screen's local activity manager is the my-music page that
        // holds the login text.
        final MyMusicActivity my = (MyMusicActivity) main.getLocalActivityManager().getCurrentActivity();
        final TextView login = (TextView) my.findViewById(R.id.mumusic_login_text);
        final String loginText = my.getString(R.string.mymusic_login_text_new);
        waitFor(() -> loginText.equals(login.getText().toString()));
        // Drains the starts recorded while the main screen opened, so the next nextStarted returns
        // the one that the login click makes.
        while (nextStarted() != null) {
        }

        // The login opens the account part's sign-in; its e-mail login, the password screen.
        login.performClick();
        Intent start = nextStarted();
        PsLoginActivity entry = Robolectric.buildActivity(PsLoginActivity.class, start).setup().get();
        entry.findViewById(id(entry, "b_login_button2")).performClick();
        // This start was made by the sign-in activity itself, so it is read from that activity's
        // shadow, not the application's.
        Intent commonIntent = shadowOf(entry).getNextStartedActivity();
        final PsLoginCommonActivity common = Robolectric.buildActivity(PsLoginCommonActivity.class,
                commonIntent).setup().get();
        ((EditText) common.findViewById(id(common, "at_account"))).setText("user@example.com");
        ((EditText) common.findViewById(id(common, "et_password"))).setText("secret1");
        Thread.sleep(1100); // the login button ignores a tap within a second of the last one
        common.findViewById(id(common, "b_login")).performClick();
        // The password screen finishes once the stub accepts the login, which happens off the main
        // thread.
        waitFor(() -> common.isFinishing());
        // Hands the password screen's result back to the sign-in screen by hand, because
        // hand-built activities get no onActivityResult from Robolectric.
        shadowOf(entry).receiveResult(commonIntent, Activity.RESULT_OK, shadowOf(common).getResultIntent());

        // The login text switches from the default prompt to the account name once the sign-in
        // reaches the music side.
        waitFor(() -> "user@example.com".equals(login.getText().toString()));
        LenovoAccountStore store = LenovoAccountStore.getInstance(context);
        assertEquals(AccountStore.getInstance().getUserInfo(context, "Userid", "user@example.com"),
                store.getLenovoId());
        assertEquals(AccountStore.getInstance().getUserInfo(context, "TgtData", "user@example.com"),
                store.getLenovoToken());
        // Makes sure the equality above was not two nulls.
        assertNotNull(store.getLenovoToken());

        // Signed in, the login opens the user page, whose account item opens the account page.
        login.performClick();
        Intent userInfo = nextStarted();
        assertEquals(LeUserInfoActivity.class.getName(), userInfo.getComponent().getClassName());
        final LeUserInfoActivity user = Robolectric.buildActivity(LeUserInfoActivity.class, userInfo).setup().get();
        user.findViewById(R.id.le_account_manage_rl).performClick();
        // The account settings screen starts the account page in turn, so that start is read from
        // its own shadow.
        PsUserSettingActivity s = Robolectric.buildActivity(PsUserSettingActivity.class, nextStarted()).setup().get();
        final AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();

        // The account page's sign-out clears the music side.
        Thread.sleep(600); // the sign-out button ignores a tap within 500 ms of the last one
        info.findViewById(id(info, "btn_account_logout")).performClick();
        // The sign-out asks for confirmation in a dialog; the dialog's button id is looked up
        // through the account page's resources.
        ShadowDialog.getLatestDialog().findViewById(id(info, "lenovodialog_ok")).performClick();
        waitFor(() -> info.isFinishing() && user.isFinishing());
        // After the sign-out, the login text is back to the default prompt, and both the store and
        // LoginFacade hold no user.
        assertEquals(loginText, login.getText().toString());
        assertNull(store.getLenovoId());
        assertNull(store.getLenovoToken());
        assertNull(LoginFacade.getInstance(context).getLoginUser().getUserName());
    }
}
