/*
 * Drives registration by phone through the real screens against an AccountServer. The sign-in
 * screen opens the register screen, whose terms link loads the server's terms page. The phone
 * number brings an SMS code that the server records; a wrong code is refused and the right one
 * signs in. The notification that follows opens the password screen, and its save reaches the
 * server. RegisterRulesTest reuses the static helpers id and waitFor.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.RegistByPhoneActivity;
import com.lenovo.lsf.lenovoid.ui.ServiceProtocolActivity;
import com.lenovo.lsf.lenovoid.ui.SetPasswordActivity;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.lsf.AccountServer;

/** Register by phone from the sign-in screen: the SMS code, signed in, then the password set. */
@RunWith(RobolectricTestRunner.class)
public class RegistByPhoneTest {

    /**
     * Typed on step one and then used as the key into server.codes and server.accounts, so all
     * three must agree.
     */
    private static final String PHONE = "13800001111";

    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        context = RuntimeEnvironment.getApplication();
        // Points the account library's "lds" value at the server's URL so the screens' requests
        // reach it; it has to be saved before any activity is built.
        AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
        // Without a SIM the sign-in screen offers registration instead of one-key login.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks up a view id by its resource name in the context's package; getIdentifier gives 0 for
     * an unknown name, and findViewById then finds nothing.
     */
    static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /**
     * Polls every 50 ms for up to 10 s and idles the main looper each round, so results that
     * background threads post to the UI get run. The last check fails the test if the condition
     * never became true.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The page on top of the register screen (step one, then step two). */
    private static View page(RegistByPhoneActivity a) {
        // Relies on the page in front being the last child of the container, so step two is seen
        // as soon as it is added over step one.
        ViewGroup container = a.findViewById(id(a, "container"));
        return container.getChildAt(container.getChildCount() - 1);
    }

    private static String text(View page, String name) {
        return ((TextView) page.findViewById(id(page.getContext(), name))).getText().toString();
    }

    @Test
    public void registerByPhoneWithTheSmsCodeSignsInAndSetsThePassword() throws Exception {
        Intent start = new Intent(context, PsLoginActivity.class).putExtra("source", "test");
        PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, start).setup().get();
        Thread.sleep(1100); // the screen ignores a tap within a second of the last one
        login.findViewById(id(login, "tv_login_register")).performClick();
        // Robolectric only records the intent the login screen started, so the test builds the
        // register activity from it itself; the same intent later carries the result back.
        Intent regIntent = shadowOf(login).getNextStartedActivity();
        final RegistByPhoneActivity reg = Robolectric.buildActivity(RegistByPhoneActivity.class, regIntent)
                .setup().get();

        // The terms link opens the service terms, the account service's page.
        page(reg).findViewById(id(reg, "service_protocol")).performClick();
        final ServiceProtocolActivity terms = Robolectric.buildActivity(ServiceProtocolActivity.class,
                shadowOf(reg).getNextStartedActivity()).setup().get();
        final WebView web = terms.findViewById(id(terms, "webview"));
        // The web view loads asynchronously, so the test waits until a URL has been recorded.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Only the prefix is compared, so the value after lang= is not pinned.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getUrl() + "wauthen/serviceterms/en.html?lang="));

        final View step1 = page(reg);
        ((EditText) step1.findViewById(id(reg, "phone_etext"))).setText(PHONE);
        step1.findViewById(id(reg, "regist_btn")).performClick();
        // An identity check: the wait ends once a different view sits on top of the container.
        waitFor(() -> page(reg) != step1);
        View step2 = page(reg);
        assertEquals(PHONE, text(step2, "phone_send"));
        // A recorded code shows the server was asked to send an SMS to this number.
        assertNotNull(server.codes.get(PHONE));

        // A wrong code is refused; the code the SMS brought signs the new account in.
        ((EditText) step2.findViewById(id(reg, "verify_code_etext"))).setText("000000");
        step2.findViewById(id(reg, "commit_btn")).performClick();
        waitFor(() -> text(step2, "error_msg").length() > 0);
        assertEquals("Wrong password or verification code", text(step2, "error_msg"));
        ((EditText) step2.findViewById(id(reg, "verify_code_etext"))).setText(server.codes.get(PHONE));
        step2.findViewById(id(reg, "commit_btn")).performClick();
        // Finishing is the register screen's sign that the code was accepted and the account
        // signed in.
        waitFor(() -> reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(PHONE, SingleUserAuth.getUsername(context));
        // Hands the register screen's result to the login screen as onActivityResult would; the
        // login screen then finishes.
        shadowOf(login).receiveResult(regIntent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertTrue(login.isFinishing());

        // The notification offers setting a password; with it the account signs in.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the one the registration posted.
        Notification n = shadowOf(nm).getNotification(1);
        // The saved intent is the one the notification would fire when tapped.
        Intent setPwd = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SetPasswordActivity.class.getName(), setPwd.getComponent().getClassName());
        final SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setPwd).setup().get();
        assertEquals(PHONE, ((TextView) set.findViewById(id(set, "tv_set_password_account"))).getText().toString());
        ((EditText) set.findViewById(id(set, "et_set_pwd_newpwd"))).setText("newpw1");
        set.findViewById(id(set, "btn_setpwd_login")).performClick();
        waitFor(() -> set.isFinishing());
        // The server now holds the chosen password for the new account.
        assertEquals("newpw1", server.accounts.get(PHONE));
        assertEquals(PHONE, SingleUserAuth.getUsername(context));
    }
}
