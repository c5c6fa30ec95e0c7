package com.lenovo.music.onlinesource.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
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

@RunWith(RobolectricTestRunner.class)
public class LenovoAccountStoreTest {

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

    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** The screen that the music side's account page (showAccountManager) leads to. */
    private String accountPage() {
        LoginFacade.getInstance(context).showAccountManager();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PsUserSettingActivity s = Robolectric.buildActivity(PsUserSettingActivity.class, settings).setup().get();
        return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedInAccountReachesMusicSideAndSignOutClearsIt() throws Exception {
        LenovoAccountStore store = LenovoAccountStore.getInstance(context);
        assertNull(store.getLenovoId());
        assertEquals(PsLoginActivity.class.getName(), accountPage());

        PsLoginCommonActivity a = Robolectric.buildActivity(PsLoginCommonActivity.class).setup().get();
        ((EditText) a.findViewById(id(a, "at_account"))).setText("user@example.com");
        ((EditText) a.findViewById(id(a, "et_password"))).setText("secret1");
        Thread.sleep(1100); // the login button ignores a tap within a second of the last one
        a.findViewById(id(a, "b_login")).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());

        assertNotNull(store.getLenovoId());
        assertEquals(AccountStore.getInstance().getUserInfo(context, "Userid", "user@example.com"),
                store.getLenovoId());
        assertEquals(AccountStore.getInstance().getUserInfo(context, "TgtData", "user@example.com"),
                store.getLenovoToken());
        assertNotNull(store.getLenovoToken());
        assertEquals(AccountInfoActivity.class.getName(), accountPage());

        NormalSingleUserAuthHelper.logout(context, "user@example.com", false);
        assertNull(store.getLenovoId());
        assertNull(store.getLenovoToken());
        assertEquals(PsLoginActivity.class.getName(), accountPage());
    }
}
