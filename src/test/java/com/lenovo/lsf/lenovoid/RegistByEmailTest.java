/*
 * Registers a new mail account through RegistByEmailActivity against a stub AccountServer and
 * follows it to the mail activation screen. The screen fetches a captcha on start; the test copies
 * server.lastCaptcha into the form, submits, and waits for the confirmation dialog. Tapping its OK
 * button starts ActivationbyMailActivity, which is built from the recorded Intent and must show
 * the new address. The file has its own id and idleUntil helpers instead of the shared ones.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.ActivationbyMailActivity;
import com.lenovo.lsf.lenovoid.ui.RegistByEmailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.lsf.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class RegistByEmailTest {

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        AccountStore.getInstance().saveLdsValue(RuntimeEnvironment.getApplication(), "lds",
                server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getIdentifier resolves the view id by name at runtime and returns 0 when no such id exists.
     */
    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /**
     * Polls done every 50 ms, idling the main looper on each round so callbacks posted by
     * background work run. If done is already true it returns without idling. After 10,000 ms it
     * returns without failing, leaving the assertions that follow to report the timeout.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void registrationByMailRunsToActivationScreen() throws Exception {
        final RegistByEmailActivity a = Robolectric.buildActivity(RegistByEmailActivity.class).setup().get();
        // Waits until the screen's captcha request has reached the server, so lastCaptcha is set
        // before it is typed in.
        idleUntil(() -> server.lastCaptcha != null);
        ((EditText) a.findViewById(id(a, "accountName"))).setText("new@example.com");
        ((EditText) a.findViewById(id(a, "accountPassword"))).setText("secret1");
        ((EditText) a.findViewById(id(a, "verifyCode"))).setText(server.lastCaptcha);
        a.findViewById(id(a, "btn_regist_by_email")).performClick();
        // All three checks are needed so the wait ends only on a showing dialog with an OK button,
        // not on another dialog lacking it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id(a, "lenovodialog_ok")) != null);
        // The server stored the new account with the typed password.
        assertEquals("secret1", server.accounts.get("new@example.com"));

        Dialog done = ShadowDialog.getLatestDialog();
        TextView tip = done.findViewById(id(a, "lenovodialog_tip"));
        assertTrue(tip.getText().toString().contains("new@example.com"));
        // Tapping OK is what starts the activation screen, recorded but not launched by
        // Robolectric.
        done.findViewById(id(a, "lenovodialog_ok")).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivationbyMailActivity.class.getName(), next.getComponent().getClassName());
        ActivationbyMailActivity activation =
                Robolectric.buildActivity(ActivationbyMailActivity.class, next).setup().get();
        // The view id is looked up through the registration activity; both screens belong to the
        // same package, so the id resolves the same.
        assertEquals("new@example.com",
                ((TextView) activation.findViewById(id(a, "name_mail"))).getText().toString());
    }
}
