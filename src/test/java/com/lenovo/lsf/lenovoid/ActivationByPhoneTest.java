/*
 * Drives the phone-account activation flow under Robolectric against a local stub AccountServer
 * that holds one registered account. The test first expects showActivePage to return "USS-0202",
 * then runs a login whose result is not valid and grants READ_SMS, after which showActivePage is
 * expected to return null and start ActivationbyPhoneActivity. The test builds that screen from
 * the recorded Intent, refuses a wrong code, and then delivers an SMS so the screen fills in the
 * real code and finishes. tearDown stops the server so each test gets a fresh one.
 */
package com.lenovo.lsf.lenovoid;

import static com.lenovo.lsf.lenovoid.RegistByPhoneTest.id;
import static com.lenovo.lsf.lenovoid.RegistByPhoneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.ActivationbyPhoneActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.lsf.AccountServer;

/** The activation page of a phone account: the code comes by SMS, the SMS observer fills it in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationByPhoneTest {

    private static final String PHONE = "13800003333";

    private AccountServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.addAccount(PHONE, "secret1");
        context = RuntimeEnvironment.getApplication();
        // Stores the stub server's URL under the "lds" key of AccountStore, which is how these
        // tests aim the library's requests at the stub.
        AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void activePageOfAPhoneAccountActivatesWithTheSmsCode() throws Exception {
        assertEquals("USS-0202", LenovoIDApi.showActivePage(context));
        assertFalse(NormalSingleUserAuthHelper.login(context, PHONE, "secret1", true, false, null).valid);
        shadowOf(context).grantPermissions(Manifest.permission.READ_SMS);
        // Installed before the screen is built; inbox.receive below delivers the message the
        // screen then reads.
        SmsInbox inbox = SmsInbox.install();

        assertNull(LenovoIDApi.showActivePage(context));
        Intent start = shadowOf(context).getNextStartedActivity();
        assertEquals(ActivationbyPhoneActivity.class.getName(), start.getComponent().getClassName());
        final ActivationbyPhoneActivity a = Robolectric.buildActivity(ActivationbyPhoneActivity.class, start)
                .setup().get();
        assertEquals(PHONE, ((TextView) a.findViewById(id(a, "ac_name_phone"))).getText().toString());
        // Waits until the server has issued a code for PHONE, which the screen requests on start;
        // without this, server.codes.get(PHONE) on the SMS line could still be null.
        waitFor(() -> server.codes.containsKey(PHONE));

        // A wrong code is refused.
        final EditText code = a.findViewById(id(a, "ac_verify_code_etext"));
        // Any six digits other than the server's code; the server refuses it, a toast appears and
        // the screen must stay open.
        code.setText("111111");
        a.findViewById(id(a, "ac_active")).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // The body carries the real code after "Your code: "; the screen's observer is expected to
        // pull it out of the text.
        inbox.receive("1069000", "Your code: " + server.codes.get(PHONE));
        // Runs the observer's queued callback on the main looper before the field is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.codes.get(PHONE), code.getText().toString());
        a.findViewById(id(a, "ac_active")).performClick();
        waitFor(() -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
