/*
 * Drives the account screens end to end against an in-process AccountServer. setUp creates the
 * server with one account, points the stored "lds" address at it, reports the SIM as absent, gives
 * the app package a signature and signs in through the login screen; tearDown stops the server.
 * Each test moves from screen to screen: started and next wait for an activity's next started
 * intent, take it and build the target activity from it, and results are passed back with
 * receiveResult. Work done off the main thread is awaited with waitFor. Verification codes come
 * from server.lastCode, and the server's accounts, aliases and thirdBinds show what the screens
 * changed.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.HttpJsonParser;
import com.lenovo.lsf.lenovoid.bind.ServerAddressResolver;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.AccountSettingActivity;
import com.lenovo.lsf.lenovoid.ui.BindThirdActivity;
import com.lenovo.lsf.lenovoid.ui.ChangePasswordCompleteActivity;
import com.lenovo.lsf.lenovoid.ui.ChangePasswordFirstActivity;
import com.lenovo.lsf.lenovoid.ui.MyselfInformationActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.SetSafemailOrBindPhoneNumActivity;
import com.lenovo.lsf.lenovoid.ui.SetSafemailOrBindPhoneNumConfirmActivity;
import com.lenovo.lsf.lenovoid.ui.ThirdLoginWebView;
import com.lenovo.lsf.lenovoid.ui.UpdateAccountNameActivity;
import com.lenovo.lsf.lenovoid.ui.WebViewActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubs.lsf.AccountServer;

/** The account page's screens, reached from AccountInfoActivity while signed in. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {

    /**
     * The account that setUp creates and signs in; every test starts signed in under it.
     */
    private static final String NAME = "user@example.com";
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.addAccount(NAME, "secret1");
        context = RuntimeEnvironment.getApplication();
        // Stores the local server's URL under "lds", the value that the server-address test later
        // expects to remain unchanged.
        AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Gives the app package a signature; the server-address test installs another package with
        // a different one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] { new Signature("30820100") };
        PsLoginCommonActivity login = login(NAME, "secret1");
        // Sign-in has succeeded once the login screen finishes, so each test starts from a
        // signed-in state.
        waitFor(login::isFinishing);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PsLoginCommonActivity login(String name, String password) throws Exception {
        return login(new Intent(), name, password);
    }

    /** The sign-in screen in the mode its intent names (e-mail, or "type" "phone"). */
    private PsLoginCommonActivity login(Intent mode, String name, String password) throws Exception {
        // setClass changes the passed intent itself, so its extras (such as "type" "phone") reach
        // the built screen; setup creates, starts and resumes it before the fields are filled.
        PsLoginCommonActivity a = Robolectric.buildActivity(PsLoginCommonActivity.class,
                mode.setClass(context, PsLoginCommonActivity.class)).setup().get();
        ((EditText) a.findViewById(id("at_account"))).setText(name);
        ((EditText) a.findViewById(id("et_password"))).setText(password);
        Thread.sleep(1100); // the login button ignores a tap within a second of the last one
        a.findViewById(id("b_login")).performClick();
        return a;
    }

    /**
     * Resolves a view id by its resource name at run time; getIdentifier returns 0 for an unknown
     * name, and findViewById then finds nothing.
     */
    private int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private String string(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * The condition is checked before each sleep, so one that already holds returns at once;
     * otherwise it polls every 50 ms for up to 10 s, running main-looper tasks each round. The
     * final assertTrue evaluates the condition again, so a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private ActivityController<AccountInfoActivity> accountPage() {
        PsUserSettingActivity s = Robolectric.buildActivity(PsUserSettingActivity.class).setup().get();
        // The settings screen starts the account page when it is set up; that intent is used to
        // build AccountInfoActivity.
        return Robolectric.buildActivity(AccountInfoActivity.class, shadowOf(s).getNextStartedActivity()).setup();
    }

    /** Waits until the screen starts the given one; its intent. */
    private static Intent started(final Activity from, final Class<?> cls) throws Exception {
        // peek leaves the intent queued while waiting, and only the front intent is compared, so
        // if another activity was started first the wait times out.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        // Takes the matched intent off the queue, so the next call sees the one after it.
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** The account settings screen, by the account page's main account item. */
    private AccountSettingActivity accountSettings() throws Exception {
        AccountInfoActivity info = accountPage().get();
        info.findViewById(id("main_account_state")).performClick();
        AccountSettingActivity set = next(info, AccountSettingActivity.class);
        assertEquals(NAME, text(set.findViewById(id("current_account_tview"))));
        return set;
    }

    /** The first view under v that matches. */
    private static View find(View v, Predicate<View> match) {
        // A depth-first, pre-order search in which v itself is tested first; null when nothing
        // under v matches.
        if (match.test(v)) {
            return v;
        }
        // The instanceof check is part of the loop condition, so a leaf view runs no iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the button of the screen that shows the given text. */
    private static void click(Activity a, String label) {
        // If no TextView shows the label, find returns null and the call throws, which fails the
        // test.
        find(a.getWindow().getDecorView(), v -> v instanceof TextView && label.equals(text(v))).performClick();
    }

    @Test
    public void changePasswordRefusesTheOldAndSignsInWithTheNew() throws Exception {
        AccountSettingActivity set = accountSettings();
        click(set, string("com_lenovo_lsf_change_string_changepassword"));
        ChangePasswordFirstActivity first = next(set, ChangePasswordFirstActivity.class);
        assertEquals(NAME, text(first.findViewById(id("tv_changpwd_first_account"))));
        ((EditText) first.findViewById(id("et_change_pwd_first_oldpwd"))).setText("secret1");
        first.findViewById(id("btn_changepwd_first_next")).performClick();
        Intent toComplete = started(first, ChangePasswordCompleteActivity.class);
        final ChangePasswordCompleteActivity complete =
                Robolectric.buildActivity(ChangePasswordCompleteActivity.class, toComplete).setup().get();
        ((EditText) complete.findViewById(id("et_change_pwd_complete_newpwd"))).setText("secret2");
        complete.findViewById(id("btn_changepwd_complete_ok")).performClick();
        waitFor(complete::isFinishing);
        // The completing screen finishes with result code 4; the runner does not deliver results
        // between activities built on their own, so receiveResult hands the code to the first
        // step, which then finishes.
        assertEquals(4, shadowOf(complete).getResultCode());
        shadowOf(first).receiveResult(toComplete, 4, null);
        assertTrue(first.isFinishing());

        // The old password is now refused with the server's "Wrong password" text, while the new
        // one signs in.
        final PsLoginCommonActivity old = login(NAME, "secret1");
        waitFor(() -> text(old.findViewById(id("tv_commonError"))).length() > 0);
        assertEquals("Wrong password", text(old.findViewById(id("tv_commonError"))));
        final PsLoginCommonActivity now = login(NAME, "secret2");
        waitFor(now::isFinishing);
    }

    @Test
    public void changeAccountNameSignsInUnderTheNewName() throws Exception {
        AccountSettingActivity set = accountSettings();
        click(set, string("com_lenovo_lsf_title_update_account_name"));
        final UpdateAccountNameActivity a = next(set, UpdateAccountNameActivity.class);
        // The container gains one child per step: two after the new name is accepted, three after
        // the code is.
        final ViewGroup steps = (ViewGroup) a.findViewById(id("container"));
        ((EditText) a.findViewById(id("new_account_etext"))).setText("renamed@example.com");
        a.findViewById(id("next_btn")).performClick();
        waitFor(() -> steps.getChildCount() == 2);
        View second = steps.getChildAt(1);
        assertEquals("renamed@example.com", text(second.findViewById(id("new_account_tview"))));
        ((EditText) second.findViewById(id("verify_code_etext"))).setText(server.lastCode);
        second.findViewById(id("commit_btn")).performClick();
        waitFor(() -> steps.getChildCount() == 3);
        View third = steps.getChildAt(2);
        ((EditText) third.findViewById(id("password_etext"))).setText("secret1");
        third.findViewById(id("commit_btn")).performClick();
        // The rename ends with a sign-in under the new name, shown by the success toast.
        waitFor(() -> string("com_lenovo_lsf_string_login_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("renamed@example.com", SingleUserAuth.getUsername(context));
        // The server keeps the password under the new name and drops the old entry.
        assertEquals("secret1", server.accounts.get("renamed@example.com"));
        assertFalse(server.accounts.containsKey(NAME));
    }

    @Test
    public void bindPhoneConfirmsItsCodeAndTheAccountPageShowsIt() throws Exception {
        ActivityController<AccountInfoActivity> page = accountPage();
        final AccountInfoActivity info = page.get();
        // Each row of the account page shows its state in its android.R.id.hint child.
        final TextView deputy = (TextView) info.findViewById(id("deputy_account_state"))
                .findViewById(android.R.id.hint);
        // The page fills this state asynchronously, so the test waits for the unset text before
        // tapping the row.
        waitFor(() -> string("com_lenovo_lsf_deputy_unset").equals(text(deputy)));
        info.findViewById(id("deputy_account_state")).performClick();
        final SetSafemailOrBindPhoneNumActivity set = next(info, SetSafemailOrBindPhoneNumActivity.class);
        assertEquals(View.VISIBLE, set.findViewById(id("ll_associate_phone_number")).getVisibility());
        ((EditText) set.findViewById(id("et_set_phone_number"))).setText("13800000000");
        set.findViewById(id("btn_send_verify_message")).performClick();
        Intent toConfirm = started(set, SetSafemailOrBindPhoneNumConfirmActivity.class);
        final SetSafemailOrBindPhoneNumConfirmActivity confirm =
                Robolectric.buildActivity(SetSafemailOrBindPhoneNumConfirmActivity.class, toConfirm).setup().get();
        assertEquals("13800000000", text(confirm.findViewById(id("tv_associated_phone_number"))));

        // A wrong code is refused with its message; the right one binds the phone.
        ((EditText) confirm.findViewById(id("et_associated_phone_verify_code"))).setText("000000");
        confirm.findViewById(id("btn_associated_phone_ok")).performClick();
        final TextView tip = (TextView) confirm.findViewById(id("tv_associated_phone_number_confirm_error_tip"));
        waitFor(() -> tip.getText().length() > 0);
        assertEquals(string("com_lenovo_lsf_string_wrong_verify_code"), text(tip));
        ((EditText) confirm.findViewById(id("et_associated_phone_verify_code"))).setText(server.lastCode);
        confirm.findViewById(id("btn_associated_phone_ok")).performClick();
        waitFor(confirm::isFinishing);
        // Passes the confirming screen's result code back, after which the binding screen
        // finishes.
        shadowOf(set).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), null);
        assertTrue(set.isFinishing());

        // Cycling the page through pause, stop, restart, start and resume makes it reload its
        // state, which now shows the bound phone.
        page.pause().stop().restart().start().resume();
        waitFor(() -> "13800000000".equals(text(deputy)));
    }

    @Test
    public void aPhoneAccountSetsASafeMail() throws Exception {
        server.addAccount("13900000000", "secret1");
        NormalSingleUserAuthHelper.logout(context, NAME, true); // what the page's sign-out runs
        // Signs in with the phone account on the sign-in screen's "type" "phone" mode.
        waitFor(login(new Intent().putExtra("type", "phone"), "13900000000", "secret1")::isFinishing);
        final AccountInfoActivity info = accountPage().get();
        final TextView deputy = (TextView) info.findViewById(id("deputy_account_state"))
                .findViewById(android.R.id.hint);
        waitFor(() -> string("com_lenovo_lsf_deputy_unset").equals(text(deputy)));
        info.findViewById(id("deputy_account_state")).performClick();
        SetSafemailOrBindPhoneNumActivity set = next(info, SetSafemailOrBindPhoneNumActivity.class);
        // For a phone account the deputy screen shows the safe-mail section, where the e-mail
        // account in the test above was shown the phone section.
        assertEquals(View.VISIBLE, set.findViewById(id("ll_set_safemail")).getVisibility());
        ((EditText) set.findViewById(id("et_set_safemail_mailbox"))).setText("safe@example.com");
        set.findViewById(id("btn_set_safemail_verify")).performClick();
        final SetSafemailOrBindPhoneNumConfirmActivity confirm =
                next(set, SetSafemailOrBindPhoneNumConfirmActivity.class);
        assertEquals(View.VISIBLE, confirm.findViewById(id("ll_set_safemail_confirm_layout")).getVisibility());
        ((EditText) confirm.findViewById(id("et_set_safemail_verify_code"))).setText(server.lastCode);
        confirm.findViewById(id("btn_set_safemail_ok")).performClick();
        waitFor(confirm::isFinishing);
        assertEquals("safe@example.com", server.aliases.get("13900000000"));
    }

    @Test
    public void aBoundDeputyIsShownAndUnbound() throws Exception {
        // The alias is stored on the server before the page opens, so the page shows a bound
        // deputy from the start.
        server.aliases.put(NAME, "13800000000");
        final AccountInfoActivity info = accountPage().get();
        final TextView deputy = (TextView) info.findViewById(id("deputy_account_state"))
                .findViewById(android.R.id.hint);
        waitFor(() -> "13800000000".equals(text(deputy)));
        info.findViewById(id("deputy_account_state")).performClick();
        SetSafemailOrBindPhoneNumActivity set = next(info, SetSafemailOrBindPhoneNumActivity.class);
        assertEquals(View.VISIBLE, set.findViewById(id("ll_has_set")).getVisibility());
        assertEquals("13800000000", text(set.findViewById(id("tv_has_band_current_account"))));
        set.findViewById(id("btn_set_unbind")).performClick();
        waitFor(set::isFinishing);
        assertNull(server.aliases.get(NAME));
    }

    @Test
    public void passwordChangeChecksItsInputAndTheOldPassword() throws Exception {
        AccountSettingActivity set = accountSettings();
        click(set, string("com_lenovo_lsf_change_string_changepassword"));
        ChangePasswordFirstActivity first = next(set, ChangePasswordFirstActivity.class);
        EditText old = (EditText) first.findViewById(id("et_change_pwd_first_oldpwd"));
        TextView tip = (TextView) first.findViewById(id("tv_change_password_firststep_error_tip"));
        first.findViewById(id("btn_changepwd_first_next")).performClick();
        // The empty and too-short inputs are refused without a server call: their tips are
        // asserted straight after the tap, with no wait.
        assertEquals(string("com_lenovo_lsf_string_password_is_empty"), text(tip));
        old.setText("abc");
        first.findViewById(id("btn_changepwd_first_next")).performClick();
        assertEquals(string("com_lenovo_lsf_string_password_pattern_is_wrong"), text(tip));

        // A wrong old password passes the first step; the service refuses it at the second.
        old.setText("wrong-pw");
        first.findViewById(id("btn_changepwd_first_next")).performClick();
        final ChangePasswordCompleteActivity complete = next(first, ChangePasswordCompleteActivity.class);
        ((EditText) complete.findViewById(id("et_change_pwd_complete_newpwd"))).setText("secret2");
        complete.findViewById(id("btn_changepwd_complete_ok")).performClick();
        final TextView error = (TextView) complete.findViewById(id("tv_change_password_complete_error_tip"));
        waitFor(() -> error.getText().length() > 0);
        assertEquals(string("com_lenovo_lsf_string_wrong_password"), text(error));
        assertFalse(complete.isFinishing());
        // The refused change leaves the server's stored password unchanged.
        assertEquals("secret1", server.accounts.get(NAME));
    }

    @Test
    public void accountNameChangeRefusesAMalformedOrTakenName() throws Exception {
        server.addAccount("taken@example.com", "secret9");
        AccountSettingActivity set = accountSettings();
        click(set, string("com_lenovo_lsf_title_update_account_name"));
        UpdateAccountNameActivity a = next(set, UpdateAccountNameActivity.class);
        EditText name = (EditText) a.findViewById(id("new_account_etext"));
        final TextView error = (TextView) a.findViewById(id("error_msg"));
        name.setText("13800000000");
        a.findViewById(id("next_btn")).performClick();
        // A phone-number-like name fails the local pattern check at once; a taken name is refused
        // by the server, so that error needs a wait.
        assertEquals(string("com_lenovo_lsf_string_account_pattern_is_wrong"), text(error));
        name.setText("taken@example.com");
        a.findViewById(id("next_btn")).performClick();
        waitFor(() -> error.getText().length() > 0);
        assertEquals(string("com_lenovo_lsf_string_username_has_exist"), text(error));
    }

    @Test
    public void myInformationOpensTheServicePageWhichSavesThroughItsBridge() throws Exception {
        AccountSettingActivity set = accountSettings();
        click(set, string("com_lenovo_lsf_string_my_account"));
        MyselfInformationActivity a = next(set, MyselfInformationActivity.class);
        final WebView web = (WebView) a.findViewById(id("wv_myself_information"));
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The ticket stored under "TgtData" for the account must appear as the ticket parameter of
        // the loaded URL.
        String tgt = AccountStore.getInstance().getUserInfo(context, "TgtData", NAME);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                server.getUrl() + "wsdk/userInfosingle.jhtml?ticket=" + tgt + "&"));

        // The page calls LenovoID.accountInfoSuccess(); a WebView offers the page only the
        // methods marked @JavascriptInterface.
        Object bridge = shadowOf(web).getJavascriptInterface("LenovoID");
        Method saved = bridge.getClass().getMethod("accountInfoSuccess");
        assertTrue(saved.isAnnotationPresent(JavascriptInterface.class));
        // setAccessible lets invoke reach the method even when the bridge class itself is not
        // public.
        saved.setAccessible(true);
        saved.invoke(bridge);
        assertEquals(string("com_lenovo_lsf_string_user_save_info_successful"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void bindingShowsTheBoundAccountsAndUnbinds() throws Exception {
        // The map is handed to the server as the account's binds, so the server's unbind removes
        // the entry from this same map, which the last assertion reads.
        Map<String, String> binds = new HashMap<String, String>();
        binds.put("qqsns", "tid-qq");
        server.thirdBinds.put(NAME, binds);
        AccountInfoActivity info = accountPage().get();
        // In an app other than the account app, the page offers no about item (the account app's).
        assertFalse(find(info.getWindow().getDecorView(),
                v -> v instanceof TextView && string("com_lenovo_lsf_about").equals(text(v))).isShown());
        final TextView qq = (TextView) info.findViewById(id("qq_account_state")).findViewById(android.R.id.hint);
        final TextView sina = (TextView) info.findViewById(id("sina_account_state")).findViewById(android.R.id.hint);
        // The bound QQ row shows the third_bind text and the unbound Sina row shows third_unbind.
        waitFor(() -> string("com_lenovo_lsf_third_bind").equals(text(qq)));
        assertEquals(string("com_lenovo_lsf_third_unbind"), text(sina));

        info.findViewById(id("qq_account_state")).performClick();
        final BindThirdActivity unbind = next(info, BindThirdActivity.class);
        assertEquals(string("com_lenovo_lsf_unbind"), text(unbind.findViewById(id("bindedthird_btn"))));
        unbind.findViewById(id("bindedthird_btn")).performClick();
        waitFor(unbind::isFinishing);
        assertEquals(string("com_lenovo_lsf_unbind_success"), ShadowToast.getTextOfLatestToast());
        assertNull(binds.get("qqsns"));
    }

    @Test
    public void aThirdPartyBindingReportsTheErrorOfTheServicePage() throws Exception {
        final AccountInfoActivity info = accountPage().get();
        final TextView sina = (TextView) info.findViewById(id("sina_account_state")).findViewById(android.R.id.hint);
        waitFor(() -> string("com_lenovo_lsf_third_unbind").equals(text(sina)));
        info.findViewById(id("sina_account_state")).performClick();
        final BindThirdActivity bind = next(info, BindThirdActivity.class);
        bind.findViewById(id("bindedthird_btn")).performClick();
        Intent toWeb = started(bind, WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, toWeb).setup().get();
        WebView web = (WebView) page.findViewById(id("webview"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getUrl() + "wsdk/ssostatussingle.jhtml?"));
        // The binding page is loaded from the server's status page, with the realm for Sina as its
        // last parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&singleAuth=sina"));

        // The page's link back to the app carries the error; the binding screen shows it and closes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "openapp.lenovoid://errors%3DUSS-0193");
        assertTrue(page.isFinishing());
        shadowOf(bind).receiveResult(toWeb, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The binding screen shows the error from the link, with %3D decoded to "=", and then
        // finishes.
        assertEquals("errors=USS-0193", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aServicePageLoadsNoOtherSiteBesideItsBridges() throws Exception {
        // The page starts at a URL under the server's address.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(context,
                WebViewActivity.class).putExtra("url", server.getUrl() + "wsdk/a")).setup().get();
        WebView web = (WebView) page.findViewById(id("webview"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/");
        // A link to another site is not loaded, so the last loaded URL stays the starting one; a
        // link under the server's address is loaded.
        assertEquals(server.getUrl() + "wsdk/a", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getUrl() + "wsdk/b");
        assertEquals(server.getUrl() + "wsdk/b", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aThirdPartySignInReportsTheErrorOfTheServicePage() throws Exception {
        // The sign-in screen as SingleUserAuth starts it: the login options carry the realm.
        ActivityController<PsLoginActivity> entry = Robolectric.buildActivity(PsLoginActivity.class,
                new Intent(context, PsLoginActivity.class).putExtra("rid", "music.lenovo.com")).setup();
        entry.get().findViewById(id("tv_login_innerThr")).performClick();
        ListView others = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                ListView.class::isInstance);
        others.performItemClick(null, 1, 1); // QQ
        ThirdLoginWebView page = next(entry.get(), ThirdLoginWebView.class);
        WebView web = (WebView) page.findViewById(id("webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getUrl() + "wauthen/oauth?"));
        // The redirect URI is built from the app's package name, and "n" names the chosen
        // provider.
        assertTrue(url, url.contains("&n=qqsns&redirect.uri=com.lenovo.music.openapp.lenovoid&"));

        // The page's link back to the app carries the error: it opens the sign-in screen, which
        // shows it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "com.lenovo.music.openapp.lenovoid://errors=USS-0193");
        assertTrue(page.isFinishing());
        // The error link starts an activity; resolving the intent through the package manager
        // shows which screen it reaches.
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(PsLoginActivity.class.getName(),
                context.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // newIntent delivers the link to the existing sign-in screen, which shows the binding
        // error as a toast.
        entry.newIntent(back);
        assertEquals(string("com_lenovo_lsf_account_binding_error"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServerAddressFileOfAnAppOfAnotherSignerIsNotRead() throws Exception {
        // Installs another package with a signature different from the app's, holding a server
        // address file at files/lds.cfg in its data directory.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.lenovo.ChangeServerAddress";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.dataDir = Files.createTempDirectory("lds").toString();
        other.signatures = new Signature[] { new Signature("30820200") };
        shadowOf(context.getPackageManager()).installPackage(other);
        File cfg = new File(other.applicationInfo.dataDir, "files/lds.cfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), "http://127.0.0.1:9/".getBytes());
        ServerAddressResolver.getServerUrl(context, "uss");
        // The stored "lds" value is still the local server's URL, so resolving did not apply the
        // other package's file.
        assertEquals(server.getUrl(), AccountStore.getInstance().getLdsValue(context, "lds"));
    }

    @Test
    public void aServerErrorWithoutACodeGivesTheHttpStatus() throws Exception {
        // The body has an Error object without a code, so the parser falls back to the HTTP status
        // of 500.
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 500, "Server Error"));
        response.setEntity(new StringEntity("{\"Error\":{}}"));
        assertEquals(500, HttpJsonParser.parseStatusCode(response));
    }
}
