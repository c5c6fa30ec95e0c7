/*
 * Walks the forgot-password flow from the sign-in screen to a new password, against a stub
 * AccountServer holding the account with "oldpw1". Robolectric only records started activities, so
 * each next screen (FindPasswordActivity, then FindPasswordConfirmActivity) is built by hand from
 * the Intent its predecessor started. Views and strings are found by resource name through the
 * text and string helpers. The second test checks that an account typed with surrounding spaces
 * still gets a code issued.
 */
package com.lenovo.lsf.lenovoid;

import static com.lenovo.lsf.lenovoid.RegistByPhoneTest.id;
import static com.lenovo.lsf.lenovoid.RegistByPhoneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.FindPasswordActivity;
import com.lenovo.lsf.lenovoid.ui.FindPasswordConfirmActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.lsf.AccountServer;

/** Forgot password on the sign-in screen: the SMS code, a new password, signed in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    private static final String PHONE = "13800002222";

    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.addAccount(PHONE, "oldpw1");
        context = RuntimeEnvironment.getApplication();
        AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the current text of a TextView or EditText found by resource name via
     * RegistByPhoneTest.id.
     */
    private static String text(android.app.Activity a, String name) {
        return ((TextView) a.findViewById(id(a, name))).getText().toString();
    }

    /**
     * Resolves a string resource by name at runtime, so the SMS body below is built from the app's
     * own wording rather than a copy of it.
     */
    private static String string(Context c, String name) {
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCodeAndSignsIn() throws Exception {
        SmsInbox inbox = SmsInbox.install();
        PsLoginCommonActivity common = Robolectric.buildActivity(PsLoginCommonActivity.class).setup().get();
        ((EditText) common.findViewById(id(common, "at_account"))).setText(PHONE);
        Thread.sleep(1100); // the screens ignore a tap within a second of the last one
        common.findViewById(id(common, "b_findPW")).performClick();
        final FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                shadowOf(common).getNextStartedActivity()).setup().get();
        assertEquals(PHONE, text(find, "et_findpwd_account"));
        find.findViewById(id(find, "btn_findpwd_next")).performClick();
        // peek leaves the Intent queued, so the next line's getNextStartedActivity still receives
        // it; the request behind the tap completes asynchronously, hence the wait.
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        Intent confirmIntent = shadowOf(find).getNextStartedActivity();
        final FindPasswordConfirmActivity confirm = Robolectric.buildActivity(FindPasswordConfirmActivity.class,
                confirmIntent).setup().get();
        assertEquals(PHONE, text(confirm, "tv_findpwd_confirm_account"));

        // A wrong code is refused.
        ((EditText) confirm.findViewById(id(confirm, "et_findpwd_confirm_verify_code"))).setText("111111");
        ((EditText) confirm.findViewById(id(confirm, "et_findpwd_confirm_new_password"))).setText("newpw2");
        confirm.findViewById(id(confirm, "btn_findpwd_confirm_ok_and_login")).performClick();
        // The error tip starts empty and gets text only once the server has answered the wrong
        // code.
        waitFor(() -> text(confirm, "tv_find_pwd_confirm_error_tip").length() > 0);
        assertEquals("Wrong verification code", text(confirm, "tv_find_pwd_confirm_error_tip"));
        // The refused code must leave the stored password untouched.
        assertEquals("oldpw1", server.accounts.get(PHONE));

        // The SMS with the code arrives and the screen's SMS receiver fills it in.
        String code = server.codes.get(PHONE);
        // Body reads "<app name> <verify-code label>: <code>" from sender "1069000".
        inbox.receive("1069000", string(confirm, "com_lenovo_lsf_lenovo_name") + " "
                + string(confirm, "com_lenovo_lsf_register_string_verifycode_sms") + ": " + code);
        // Advances the main looper's clock by two seconds, so callbacks posted with a delay up to
        // that run before the field is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(code, text(confirm, "et_findpwd_confirm_verify_code"));
        confirm.findViewById(id(confirm, "btn_findpwd_confirm_ok_and_login")).performClick();
        waitFor(() -> confirm.isFinishing());
        // 3 is the result code the confirm screen sets on success; the same value is handed back
        // to the find screen below.
        assertEquals(3, shadowOf(confirm).getResultCode());
        assertEquals("newpw2", server.accounts.get(PHONE));
        // The new password is also used to sign in, so the stored username is now PHONE.
        assertEquals(PHONE, SingleUserAuth.getUsername(context));

        // Delivers the confirm screen's result to FindPasswordActivity as if it had returned from
        // the activity it started; with result code 3 the find screen is expected to finish too.
        shadowOf(find).receiveResult(confirmIntent, 3, shadowOf(confirm).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find.isFinishing());
    }

    @Test
    public void anAccountTypedWithSpacesIsFoundAndGetsItsCode() throws Exception {
        // An empty "current_account" extra starts the account field blank, so only the padded text
        // typed next is used.
        final FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                new Intent(context, FindPasswordActivity.class).putExtra("current_account", "")).setup().get();
        ((EditText) find.findViewById(id(find, "et_findpwd_account"))).setText(" " + PHONE + " ");
        Thread.sleep(1100); // the screen ignores a tap within a second of the last one
        find.findViewById(id(find, "btn_findpwd_next")).performClick();
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        assertEquals(FindPasswordConfirmActivity.class.getName(),
                shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        // The code is stored under the bare PHONE key, so the padded entry reached the server as
        // the plain number.
        assertTrue(server.codes.containsKey(PHONE));
    }
}
