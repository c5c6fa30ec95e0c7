package com.lenovo.lsf.tmpsmoke;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void all() throws Exception {
        String[] names = ("account.PsUserSettingActivity lenovoid.ui.AccountBindingActivity lenovoid.ui.AccountInfoActivity lenovoid.ui.AccountSettingActivity lenovoid.ui.ActivationbyMailActivity lenovoid.ui.ActivationbyPhoneActivity lenovoid.ui.BindThirdActivity lenovoid.ui.ChangePasswordCompleteActivity lenovoid.ui.ChangePasswordFirstActivity lenovoid.ui.FindPasswordActivity lenovoid.ui.FindPasswordConfirmActivity lenovoid.ui.MyselfInformationActivity lenovoid.ui.OnekeyLoginActivity lenovoid.ui.PsLoginCommonActivity lenovoid.ui.RegistByEmailActivity lenovoid.ui.RegistByPhoneActivity lenovoid.ui.ServiceProtocolActivity lenovoid.ui.SetPasswordActivity lenovoid.ui.SetSafemailOrBindPhoneNumActivity lenovoid.ui.SetSafemailOrBindPhoneNumConfirmActivity lenovoid.ui.ThirdLoginWebView lenovoid.ui.UpdateAccountNameActivity lenovoid.ui.WebViewActivity").split(" ");
        for (String n : names) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.lenovo.lsf." + n);
                Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
                i.putExtra("current_account", "user@example.com");
                i.putExtra("url", "http://127.0.0.1:1/");
                Robolectric.buildActivity(c, i).setup();
                System.out.println("SMOKE OK " + n);
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                System.out.println("SMOKE FAIL " + n + " " + r);
                for (StackTraceElement e : r.getStackTrace()) { if (e.getClassName().contains("lenovo")) { System.out.println("   at " + e); break; } }
            }
        }
    }
}
