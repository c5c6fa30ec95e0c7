/*
 * Checks the error text that the register, recover and set-password screens show for empty,
 * malformed, unknown or taken input. The AccountServer holds one account, TAKEN with password
 * "secret1". Every check goes through tap, which clears the tip view first so that the wait only
 * ends on the message produced by that tap.
 */
package com.lenovo.lsf.lenovoid;

import static com.lenovo.lsf.lenovoid.RegistByPhoneTest.id;
import static com.lenovo.lsf.lenovoid.RegistByPhoneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.FindPasswordActivity;
import com.lenovo.lsf.lenovoid.ui.RegistByPhoneActivity;
import com.lenovo.lsf.lenovoid.ui.SetPasswordActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.lsf.AccountServer;

/** What the register and recover screens say to a missing, malformed or taken input. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {

    /**
     * The only account the server knows, so it is the taken number and the existing account in
     * every test.
     */
    private static final String TAKEN = "13800005555";

    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.addAccount(TAKEN, "secret1");
        context = RuntimeEnvironment.getApplication();
        AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types text into field, taps button and returns what the tip then shows. */
    private static String tap(Activity a, String field, String text, String button, String tip) throws Exception {
        final TextView tipView = a.findViewById(id(a, tip));
        // Clearing the tip matters because the same view shows each message in turn; with stale
        // text waitFor would return at once with the earlier message.
        tipView.setText("");
        ((EditText) a.findViewById(id(a, field))).setText(text);
        Thread.sleep(1100); // the screens ignore a tap within a second of the last one
        a.findViewById(id(a, button)).performClick();
        // Fails after 10 s if the screen never shows a tip.
        waitFor(() -> tipView.getText().length() > 0);
        return tipView.getText().toString();
    }

    @Test
    public void registerByPhoneNeedsAFreeMobileNumber() throws Exception {
        RegistByPhoneActivity a = Robolectric.buildActivity(RegistByPhoneActivity.class).setup().get();
        assertEquals("Please enter the mobile number", tap(a, "phone_etext", "", "regist_btn", "error_msg"));
        assertEquals("The mobile number is not valid", tap(a, "phone_etext", "2380000", "regist_btn", "error_msg"));
        assertEquals("This account name is already in use", tap(a, "phone_etext", TAKEN, "regist_btn", "error_msg"));
        // A taken number is refused before any SMS code is sent.
        assertFalse(server.codes.containsKey(TAKEN));
    }

    @Test
    public void findPasswordNeedsAKnownAccount() throws Exception {
        Intent start = new Intent(context, FindPasswordActivity.class).putExtra("current_account", "");
        FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class, start).setup().get();
        String field = "et_findpwd_account", next = "btn_findpwd_next", tip = "tv_find_pwd_error_tip";
        assertEquals("Please enter the account name", tap(a, field, "", next, tip));
        assertEquals("The account name is not valid", tap(a, field, "not an account", next, tip));
        // Well formed as a mobile number, but unknown to the server.
        assertEquals("This account does not exist", tap(a, field, "13800006666", next, tip));
    }

    @Test
    public void setPasswordNeedsFourToTwentyCharacters() throws Exception {
        assertFalse(NormalSingleUserAuthHelper.login(context, TAKEN, "secret1", true, false, null).valid);
        Intent start = new Intent(context, SetPasswordActivity.class).putExtra("current_account", TAKEN);
        SetPasswordActivity a = Robolectric.buildActivity(SetPasswordActivity.class, start).setup().get();
        String field = "et_set_pwd_newpwd", ok = "btn_setpwd_login", tip = "tv_set_password_error_tip";
        // Two spaces count as no password at all.
        assertEquals("Please enter the password", tap(a, field, "  ", ok, tip));
        // Three characters, one below the minimum of four the message names.
        assertEquals("The password must have 4 to 20 characters", tap(a, field, "abc", ok, tip));
        // Neither refusal changed the stored password.
        assertEquals("secret1", server.accounts.get(TAKEN));
    }
}
