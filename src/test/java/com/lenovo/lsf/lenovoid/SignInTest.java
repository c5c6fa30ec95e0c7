package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    /**
     * Builds a fresh login screen for every call, fills both fields and taps login, returning
     * without waiting for the outcome.
     */
    private PsLoginCommonActivity login(String name, String password) throws Exception {
        PsLoginCommonActivity a = Robolectric.buildActivity(PsLoginCommonActivity.class).setup().get();
        ((EditText) a.findViewById(id(a, "at_account"))).setText(name);
        ((EditText) a.findViewById(id(a, "et_password"))).setText(password);
        Thread.sleep(1100); // the login button ignores a tap within a second of the last one
        a.findViewById(id(a, "b_login")).performClick();
        return a;
    }

    /**
     * A private copy of RegistByPhoneTest.id: resolves a view id by its resource name.
     */
    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    private static String error(PsLoginCommonActivity a) {
        return ((TextView) a.findViewById(id(a, "tv_commonError"))).getText().toString();
    }

    /** Waits for the login thread until the screen shows its outcome. */
    private static void waitFor(PsLoginCommonActivity a, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Stops at the first of three events: the deadline, any toast, or error text. It asserts
        // nothing itself, so a timeout shows up as a failing message check in the caller.
        while (System.currentTimeMillis() < end && ShadowToast.getLatestToast() == null
                && error(a).length() == 0) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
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
        // No wait is needed here: these messages are set during the tap itself, before any
        // request.
        assertEquals("Please enter the account name", error(login("", "secret1")));
        assertEquals("The account name is not a valid e-mail address or mobile number",
                error(login("not an account", "secret1")));
    }

    @Test
    public void aSignInCallbackThatNoSignInAskedForSavesNothing() {
        // The VIEW intent carries a callback URI with a user name and ticket, delivered through
        // newIntent while no sign-in is pending.
        Robolectric.buildActivity(PsLoginActivity.class, new Intent(context, PsLoginActivity.class)
                .putExtra("source", "music")).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "com.lenovo.music.openapp.lenovoid://isbd=1&Userid=10001&un=other@example.com&lpsutgt=t&ttl=3600")));
        assertNull(SingleUserAuth.getUsername(context));
    }

    @Test
    public void initCallsBackEachTime() {
        // A one-element array lets the anonymous listener count calls.
        final int[] calls = {0};
        AuthCompleteListener listener = new AuthCompleteListener() {
            @Override
            public void onComplete() {
                calls[0]++;
            }
        };
        UserAuthManager.getInstance().init(context, null, listener);
        UserAuthManager.getInstance().init(context, null, listener);
        // Two init calls give two callbacks, so the second call is not skipped.
        assertEquals(2, calls[0]);
    }
}
