package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.LoginInfo;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.util.LoadingDialog;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordConfirmActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_findpwd_confirm_ok_and_login;

    private TextView tv_findpwd_confirm_reget_code;//re-get verify code TextView

    private EditText et_findpwd_confirm_verify_code;// EditText of SMS captcha
    private EditText et_findpwd_confirm_new_password;// EditText of password

    private TextView tv_findpwd_confirm_account;// User's account
    private TextView tv_findpwd_confirm_account_type;// Phone or Email
    private TextView tv_find_pwd_confirm_error_tip;// error tip

    private ImageView iv_findpwd_confirm_visible_password; // ImageView for controlling password visible or not
    private boolean isPasswordVisibal = false;

    private String account; // user's account--phone number or email address

    private String rid;

    private String appPackageName;

    private String captcha; // SMS verifyCode

    private String newPassword; // new password

    private GetCaptchTask getCaptchaTask; // async task, to get verify code
    private ModifyPasswordTask modifyPasswordTask; // async task, to reset user's password
    private LoginTask loginTask;

    private String resend = null;

    private Timer timer; //timer to count resend time
    private CountTask countTask; // TimeTask
    private int count = 60;
    private MyHandler handler = null;
    private LenovoSMSReceiver smsReceiver;

    private static class MyHandler extends Handler {
        private final WeakReference<FindPasswordConfirmActivity> mActivity;

        MyHandler(FindPasswordConfirmActivity service) {
            mActivity = new WeakReference<FindPasswordConfirmActivity>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPasswordConfirmActivity activity = mActivity.get();
            if (activity != null) {
                activity.processMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resend = getString(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_resend"));
        setContentView(ResourceLookup.getResId(this, "layout", "com_lenovo_lsf_activity_findpwd_confirm"));
        handler = new MyHandler(this);
        initViews();
        setAccountComment();
        setClickListener();
        smsReceiver = new LenovoSMSReceiver(FindPasswordConfirmActivity.this, new FindPasswordVerifyCodeReceiver());
        //timer count
        startCount();
    }

    private void setAccountComment() {
        account = this.getIntent().getStringExtra("findpwdAccount");
        rid = this.getIntent().getStringExtra("rid");
        appPackageName = this.getIntent().getStringExtra("appPackageName");
        if (!account.contains("@") && !AccountHelper.isInternationalVersion(this)) {
            tv_findpwd_confirm_account_type.setText(getString(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_msg_of_captcha_send_to_your_phone")));
        } else {
            tv_findpwd_confirm_account_type.setText(getString(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_captcha_email_has_sent_to_your_mailbox")));
        }

        tv_findpwd_confirm_account.setText(account);
    }

    private void startCount() {
        tv_findpwd_confirm_reget_code.setEnabled(false);
        tv_findpwd_confirm_reget_code.setClickable(false);
        if (timer == null) {
            timer = new Timer();
        }
        if (countTask == null) {
            countTask = new CountTask();
        }
        timer.schedule(countTask, 0, 1000);
    }

    private void getCaptchaFromServer() {
        if (getCaptchaTask == null) {
            getCaptchaTask = new GetCaptchTask();
            getCaptchaTask.execute();
        }
    }

    private void modifyPassword() {// reset password
        if (modifyPasswordTask == null) {
            modifyPasswordTask = new ModifyPasswordTask();
            modifyPasswordTask.execute();
        }
    }


    private void setClickListener() {
        // OK button to reset password and login
        btn_findpwd_confirm_ok_and_login.setOnClickListener(this);

        // re-get verify code
        tv_findpwd_confirm_reget_code.setOnClickListener(this);

        // ImageView for controlling password visible or not
        iv_findpwd_confirm_visible_password.setOnClickListener(this);
    }

    private void initViews() {
        // ImageView for controlling password visible or not
        iv_findpwd_confirm_visible_password = (ImageView) this.findViewById(ResourceLookup.getResId(this, "id", "iv_findpwd_confirm_visible_password"));

        // error tip
        tv_find_pwd_confirm_error_tip = (TextView) this.findViewById(ResourceLookup.getResId(this, "id", "tv_find_pwd_confirm_error_tip"));

        // user's account and comment
        tv_findpwd_confirm_account = (TextView) this.findViewById(ResourceLookup.getResId(this, "id", "tv_findpwd_confirm_account"));
        tv_findpwd_confirm_account_type = (TextView) this.findViewById(ResourceLookup.getResId(this, "id", "tv_findpwd_confirm_account_type"));

        // re-get verify code
        tv_findpwd_confirm_reget_code = (TextView) this.findViewById(ResourceLookup.getResId(this, "id", "tv_findpwd_confirm_reget_code"));

        // verify code
        et_findpwd_confirm_verify_code = (EditText) this.findViewById(ResourceLookup.getResId(this, "id", "et_findpwd_confirm_verify_code"));

        // new password
        et_findpwd_confirm_new_password = (EditText) this.findViewById(ResourceLookup.getResId(this, "id", "et_findpwd_confirm_new_password"));
        et_findpwd_confirm_new_password.setTypeface(Typeface.SANS_SERIF);

        // OK button to reset password and login
        btn_findpwd_confirm_ok_and_login = (Button) this.findViewById(ResourceLookup.getResId(this, "id", "btn_findpwd_confirm_ok_and_login"));
        if (AccountHelper.isInternationalVersion(this)) {
            ((TextView) this.findViewById(ResourceLookup.getResId(this, "id", "tv_new_password"))).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if (smsReceiver != null) {
            smsReceiver.unRegist();
            smsReceiver = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showErrorTip(int errorTipResId) {
        // show error tip in tv_find_pwd_confirm_error_tip.
        if (tv_find_pwd_confirm_error_tip.getVisibility() == View.INVISIBLE) {
            tv_find_pwd_confirm_error_tip.setVisibility(View.VISIBLE);
        }
        tv_find_pwd_confirm_error_tip.setText(errorTipResId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceLookup.getResId(this, "id", "btn_findpwd_confirm_ok_and_login")) {// 点击OK进行重置密码并自动登录功能
            // OK button
            captcha = et_findpwd_confirm_verify_code.getText().toString().trim();
            newPassword = et_findpwd_confirm_new_password.getText().toString();
            if (TextUtils.isEmpty(captcha)) {
                showErrorTip(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_captcha_is_empty"));
            } else if (TextUtils.isEmpty(newPassword)) {
                showErrorTip(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_password_is_empty"));
            } else if (!InputValidator.isValidCaptcha(captcha)) {
                showErrorTip(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
            } else if (!InputValidator.isValidPassword(newPassword)) {
                showErrorTip(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else if (!NetworkUtil.isNetworkAvailable(this)) {
                showErrorTip(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_no_net_work"));
            } else {
                // modify password
                modifyPassword();
            }
        } else if (id == ResourceLookup.getResId(this, "id", "tv_findpwd_confirm_reget_code")) {
            getCaptchaFromServer();


        } else if (id == ResourceLookup.getResId(this, "id", "iv_findpwd_confirm_visible_password")) {
            // visible or invisible password
            if (!isPasswordVisibal) {
                //如果选中，显示密码
                et_findpwd_confirm_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //否则隐藏密码
                et_findpwd_confirm_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            isPasswordVisibal = !isPasswordVisibal;
            if (isPasswordVisibal) {
                iv_findpwd_confirm_visible_password.setBackgroundResource(ResourceLookup.getResId(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
            } else {
                iv_findpwd_confirm_visible_password.setBackgroundResource(ResourceLookup.getResId(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
            }
            et_findpwd_confirm_new_password.setSelection(et_findpwd_confirm_new_password.length());
        }
    }

    private void login() {
        if (loginTask == null) {
            loginTask = new LoginTask();
            loginTask.execute();
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_login_common_findpassword"));
    }

    /**
     * to get verify Code.
     */
    private class GetCaptchTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return LenovoIdServerApi.getVerifyCode(FindPasswordConfirmActivity.this, account, 2, "+86", null);
        }

        @Override
        protected void onPostExecute(final Integer result) {
            FindPasswordConfirmActivity.this.getCaptchaTask = null;
            LoadingDialog.dismissLoading();
            startCount();
            smsReceiver.regist();
            switch (result) {
                case 0:
                    break;
                case 135:// invalid parameter
                    showErrorTip((ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_invalid_param_request")));
                    break;
                default:// failed to get verify code
                    showErrorTip(ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_failed_get_captcha"));

                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog.showLoading(FindPasswordConfirmActivity.this, ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_getting_captcha"));
        }
    }

    /**
     * to reset the password with the verify code.
     */
    private class ModifyPasswordTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return LenovoIdServerApi.modifyPassword(FindPasswordConfirmActivity.this, account, 2, captcha, newPassword, "+86");
        }

        @Override
        protected void onPostExecute(final Integer result) {
            modifyPasswordTask = null;
            LoadingDialog.dismissLoading();

            if (result == 0) {
                AnalyticsHelper.trackAction("lenovoid_findPwd", "clk_find_pwd_r_s");
                login();

            } else if (result == 103) {
                // this user does not exist.
                showErrorTip(ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_no_account"));
            } else if (result == 101) {
                // wrong verify code
                showErrorTip(ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_wrong_captcha"));
            } else if (result == 111) {
                // invalid account,phone or email invalid
                showErrorTip(ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_invalid_account"));
            } else if (result == 135) {
                // invalid parameter
                showErrorTip(ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_invalid_param_request"));
            } else if (result == 151) {
                // repeated request
                showErrorTip(ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_repeated_request_failed"));
            } else {
                showErrorTip(ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_get_back_password_failed"));
            }

        }

        @Override
        protected void onPreExecute() {
            LoadingDialog.showLoading(FindPasswordConfirmActivity.this, ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_getting_captcha"));
        }
    }

    private class LoginTask extends AsyncTask<Void, Void, LoginInfo> {
        private String st = null;

        @Override
        protected LoginInfo doInBackground(Void... params) {
            String oldAccount = SingleUserAuth.getUsername(FindPasswordConfirmActivity.this);
            if (!account.equalsIgnoreCase(oldAccount) && !TextUtils.isEmpty(oldAccount)) {
                NormalSingleUserAuthHelper.logout(FindPasswordConfirmActivity.this, oldAccount, false);
            }
            LoginInfo result = NormalSingleUserAuthHelper.loginAndAddAccount(FindPasswordConfirmActivity.this, account, newPassword, true, false, rid);

            if (!result.valid && !TextUtils.isEmpty(rid)) {
                String username = SingleUserAuth.getUsername(FindPasswordConfirmActivity.this);

                st = SingleUserAuth.fetchAuthData(FindPasswordConfirmActivity.this, rid, username, null, true, appPackageName, null);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog.showLoading(FindPasswordConfirmActivity.this, ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_lenovouser_login_progess"));
        }

        @Override
        protected void onPostExecute(LoginInfo result) {
            LoadingDialog.dismissLoading();
            loginTask = null;
            if (!result.valid) {
                Toast.makeText(
                        FindPasswordConfirmActivity.this,
                        FindPasswordConfirmActivity.this.getString(ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_login_success")),
                        Toast.LENGTH_SHORT).show();
                final Intent intent = new Intent();
                intent.putExtra("UserName", account);
                intent.putExtra("Password", newPassword);
                if (st != null) {
                    intent.putExtra("st", st);
                }
                setResult(3, intent);
                finish();
            } else {
                Toast.makeText(
                        FindPasswordConfirmActivity.this,
                        FindPasswordConfirmActivity.this.getString(ResourceLookup.getResId(FindPasswordConfirmActivity.this, "string", "com_lenovo_lsf_string_login_failuer")),
                        Toast.LENGTH_SHORT).show();
                setResult(2);
                finish();
            }
        }
    }

    private class CountTask extends TimerTask {
        @Override
        public void run() {
            if (count > 0) {
                count--;
                handler.sendEmptyMessage(0);
            } else {// countdown finished
                count = 60;
                countTask.cancel();
                countTask = null;
                timer.cancel();
                timer = null;
                handler.sendEmptyMessage(1);
            }
        }
    }

    private void processMessage(Message msg) {
        if (msg.what == 0) {

            if (AccountHelper.isInternationalVersion(this)) {
                tv_findpwd_confirm_reget_code.setText(String.valueOf(count));
            } else {
                tv_findpwd_confirm_reget_code.setText(resend + "(" + count + ")");
            }
            tv_findpwd_confirm_reget_code.setClickable(false);
            tv_findpwd_confirm_reget_code.setEnabled(false);

        } else {
            tv_findpwd_confirm_reget_code.setText(resend);
            tv_findpwd_confirm_reget_code.setClickable(true);
            tv_findpwd_confirm_reget_code.setEnabled(true);
        }
    }

    private class FindPasswordVerifyCodeReceiver implements LenovoSMSReceiver.SmsVerifyCodeReceiver {
        @Override
        public void onReceive(final String verifyCode) {
            if (verifyCode != null) {// if null, do not set value for et_findpwd_confirm_verify_code EditBox.
                et_findpwd_confirm_verify_code.setText(verifyCode);
            }
        }
    }
}
