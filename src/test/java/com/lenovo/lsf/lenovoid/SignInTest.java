package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.lsf.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.addAccount("user@example.com", "secret1");
        context = RuntimeEnvironment.getApplication();
        AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PsLoginCommonActivity login(String name, String password) throws Exception {
        return login(new Intent(context, PsLoginCommonActivity.class), name, password);
    }

    private PsLoginCommonActivity login(Intent intent, String name, String password) throws Exception {
        PsLoginCommonActivity a = Robolectric.buildActivity(PsLoginCommonActivity.class, intent).setup().get();
        ((EditText) a.findViewById(id(a, "at_account"))).setText(name);
        ((EditText) a.findViewById(id(a, "et_password"))).setText(password);
        Thread.sleep(1100); // the login button ignores a tap within a second of the last one
        a.findViewById(id(a, "b_login")).performClick();
        return a;
    }

    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    private static String error(PsLoginCommonActivity a) {
        return ((TextView) a.findViewById(id(a, "tv_commonError"))).getText().toString();
    }

    /** Waits for the login thread until the screen shows its outcome. */
    private static void waitFor(PsLoginCommonActivity a, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && ShadowToast.getLatestToast() == null
                && error(a).length() == 0) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signInWithPasswordThenAccountPageSignsOut() throws Exception {
        // A sign-in asked for through the facade opens the sign-in screen; on a device without a
        // SIM (no one-key login) its e-mail login leads to the account-and-password screen.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // An installed app is signed; the ticket request names the signature.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] { new Signature("30820100") };
        final String[] result = new String[1];
        LenovoIdFacade.fetchUserInfo(context, "music.lenovo.com", new AuthResultCallback() {
            @Override
            public void onResult(boolean ok, String data) {
                result[0] = ok + ":" + data;
            }
        }, false);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PsLoginActivity entry = Robolectric.buildActivity(PsLoginActivity.class, start).setup().get();
        entry.findViewById(id(entry, "b_login_button2")).performClick();
        Intent common = shadowOf(entry).getNextStartedActivity();
        assertEquals(PsLoginCommonActivity.class.getName(), common.getComponent().getClassName());
        PsLoginCommonActivity a = login(common, "user@example.com", "secret1");
        waitFor(a, 10000);
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        assertEquals("user@example.com", LenovoIdFacade.getLoginUser(context));
        assertNotNull(AccountStore.getInstance().getUserInfo(context, "TgtData", "user@example.com"));

        // The account page, as the facade opens it.
        LenovoIdFacade.prepareAuth(context, null);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PsUserSettingActivity s = Robolectric.buildActivity(PsUserSettingActivity.class, settings).setup().get();
        Intent page = shadowOf(s).getNextStartedActivity();
        assertEquals(AccountInfoActivity.class.getName(), page.getComponent().getClassName());
        final AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class, page).setup().get();
        assertFalse(info.isFinishing());

        Thread.sleep(600); // the sign-out button ignores a tap within 500 ms of the last one
        info.findViewById(id(info, "btn_account_logout")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id(info, "lenovodialog_ok")).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!info.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(info.isFinishing());
        assertNull(LenovoIdFacade.getLoginUser(context));
        assertNull(AccountStore.getInstance().getUserInfo(context, "TgtData", "user@example.com"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        PsLoginCommonActivity a = login("user@example.com", "wrong-pw");
        waitFor(a, 10000);
        assertEquals("Wrong password", error(a));
        assertNull(SingleUserAuth.getUsername(context));
    }

    @Test
    public void emptyOrMalformedNameShowsItsMessage() throws Exception {
        assertEquals("Please enter the account name", error(login("", "secret1")));
        assertEquals("The account name is not a valid e-mail address or mobile number",
                error(login("not an account", "secret1")));
    }
}
