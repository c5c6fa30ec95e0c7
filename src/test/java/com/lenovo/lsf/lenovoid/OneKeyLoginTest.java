/*
 * Tests one-key sign-in, where the phone texts a key to the account server and is signed in under
 * the number it texts from. Robolectric's ShadowSmsManager records the outgoing SMS instead of
 * sending it; the test reads it through sent() and hands its text to the stub server with
 * receiveSms(PHONE, ...) as if the carrier delivered it from that number. setUp clears the
 * recorded message, so a non-null sent() means the screen under test has sent its own. The cases
 * cover starting from PsLoginActivity's button, OnekeyLoginActivity on its own with an existing
 * account, and no SIM.
 */
package com.lenovo.lsf.lenovoid;

import static com.lenovo.lsf.lenovoid.RegistByPhoneTest.id;
import static com.lenovo.lsf.lenovoid.RegistByPhoneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.OnekeyLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.lsf.AccountServer;

/** One-key sign-in: the phone sends its key by SMS and is signed in with the account of its number. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    private static final String PHONE = "13800004444";

    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        context = RuntimeEnvironment.getApplication();
        AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
        // Clears the recorded message so sent() stays null until this test's screen sends one.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The last SMS the phone sent. */
    private static ShadowSmsManager.TextSmsParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void oneKeyLoginSendsTheKeyBySmsAndSignsIn() throws Exception {
        // One-key sign-in needs a ready SIM; the last test sets it absent to get the error path.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        Intent start = new Intent(context, PsLoginActivity.class).putExtra("source", "test");
        final PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, start).setup().get();
        Thread.sleep(1100); // the screen ignores a tap within a second of the last one
        login.findViewById(id(login, "b_login_button1")).performClick();

        waitFor(() -> sent() != null);
        // The key must go to the stub server's SMS number.
        assertEquals(AccountServer.SMS_NUMBER, sent().getDestinationAddress());
        // Simulates the server receiving the sent text from PHONE, which lets the waiting screen
        // finish.
        server.receiveSms(PHONE, sent().getText());
        waitFor(() -> login.isFinishing());
        assertEquals(PHONE, SingleUserAuth.getUsername(context));
        // No account was added in this test, so the server has created one for the number.
        assertTrue(server.accounts.containsKey(PHONE));
    }

    @Test
    public void oneKeyScreenEndsWithTheSignedInAccount() throws Exception {
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        // An account already exists with another password; the one-key path still signs in as
        // PHONE.
        server.addAccount(PHONE, "old-pw");
        // This screen sends the SMS by itself on start, with no tap.
        final OnekeyLoginActivity a = Robolectric.buildActivity(OnekeyLoginActivity.class).setup().get();
        waitFor(() -> sent() != null);
        server.receiveSms(PHONE, sent().getText());
        waitFor(() -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result Intent names the signed-in account under AccountManager.KEY_ACCOUNT_NAME.
        assertEquals(PHONE, shadowOf(a).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(PHONE, SingleUserAuth.getUsername(context));
    }

    @Test
    public void withoutSimTheOneKeyScreenEndsWithItsError() throws Exception {
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // setup runs create, start and resume; without a SIM the screen already finishes during
        // them.
        ActivityController<OnekeyLoginActivity> c = Robolectric.buildActivity(OnekeyLoginActivity.class).setup();
        OnekeyLoginActivity a = c.get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Without a SIM the result Intent carries "USS-999" as its error code.
        assertEquals("USS-999", shadowOf(a).getResultIntent().getStringExtra(AccountManager.KEY_ERROR_CODE));
        c.destroy(); // as the finished screen is, which ends what its start began
    }
}
