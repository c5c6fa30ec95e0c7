/*
 * Lets the signed-in user set a new password and then signs in again with it. onCreate looks up
 * the current account, through SingleUserAuth2 when AppUtils.isSelfPackage holds and
 * SingleUserAuth otherwise, and shows a toast and finishes if none exists. It then binds the views
 * and takes the account to act on from the "current_account" intent extra. The confirm button
 * validates the input and starts SetPasswordTask, which sends modifyPassword with the stored tgt.
 * A result of 0 chains into LoginTask, which logs in with currentAccount and newPassword. Each
 * task field is non-null only while its task runs, and the field blocks a second launch.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.LoginInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth2;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.util.LoadingDialog;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SetPasswordActivity";
    private String currentAccount;
    /**
     * Whether the password field shows plain text; the eye icon flips it.
     */
    private boolean isVisibalPassword = false;
    /**
     * Read from AccountStore under "TgtData" for currentAccount just before the modify request,
     * and passed to modifyPassword.
     */
    private String tgt;
    /**
     * Set on launch and cleared in onPostExecute; while it is set, login() starts nothing new.
     */
    private LoginTask loginTask;
    /**
     * Same guard as loginTask, so repeated taps during a request send only one modify call.
     */
    private SetPasswordTask setPwdTask;
    private String newPassword;
    /**
     * Metadata value for "lenovoid:realm", read in login() and handed to loginAndAddAccount.
     */
    private String rid;

    private TextView tv_set_password_account;
    private TextView tv_set_password_error_tip;
    private EditText et_set_pwd_newpwd;
    private ImageView iv_set_pwd_visible_password;
    private Button btn_setpwd_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String curAccountName = "";
        if (AppUtils.isSelfPackage(this)) {
            curAccountName = SingleUserAuth2.getAccountName(this);
        } else {
            curAccountName = SingleUserAuth.getUsername(this);
        }
        // finish() only schedules closing, so the layout and views below are still set up for this
        // instance.
        if (TextUtils.isEmpty(curAccountName)) {
            String tips = getString(ResourceLookup.getResId
                    (this, "string", "com_lenovo_lsf_lenovouser_userinfo_logouts"));
            Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
            finish();
        }
        setContentView(ResourceLookup.getResId(this, "layout", "com_lenovo_lsf_activity_set_password"));
        initViews();
        setCurrentAccount();
        setClickListener();
    }

    private void setClickListener() {
        iv_set_pwd_visible_password.setOnClickListener(this);
        btn_setpwd_login.setOnClickListener(this);
    }

    private void setCurrentAccount() {
        // Both tasks use this extra rather than the account name looked up in onCreate.
        currentAccount = getIntent().getStringExtra("current_account");
        tv_set_password_account.setText(currentAccount);
    }

    private void initViews() {
        tv_set_password_account = (TextView) findViewById(ResourceLookup.getResId
                (this, "id", "tv_set_password_account"));
        tv_set_password_error_tip = (TextView) findViewById(ResourceLookup.getResId
                (this, "id", "tv_set_password_error_tip"));
        et_set_pwd_newpwd = (EditText) findViewById(ResourceLookup.getResId
                (this, "id", "et_set_pwd_newpwd"));
        iv_set_pwd_visible_password = (ImageView) findViewById(ResourceLookup.getResId
                (this, "id", "iv_set_pwd_visible_password"));
        btn_setpwd_login = (Button) findViewById(ResourceLookup.getResId(this, "id", "btn_setpwd_login"));
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceLookup.getResId(this, "string",
                "com_lenovo_lsf_change_string_setpassword"));
    }

    /**
     * Each call replaces the previous tip text with the string resource given by id.
     */
    private void showErrorTip(int errorTipId) {
        if (tv_set_password_error_tip.getVisibility() == View.INVISIBLE) {
            tv_set_password_error_tip.setVisibility(View.VISIBLE);
        }
        tv_set_password_error_tip.setText(errorTipId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name through ResourceLookup at run time, so they are compared to the
        // clicked view's id here rather than switched on constants.
        if (id == ResourceLookup.getResId(this, "id", "iv_set_pwd_visible_password")) {
            isVisibalPassword = !isVisibalPassword;
            if (isVisibalPassword) {
                // HideReturnsTransformationMethod shows the characters as typed, and the icon
                // swaps to match the new state.
                et_set_pwd_newpwd
                        .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_set_pwd_visible_password.setBackgroundResource(ResourceLookup.getResId(this,
                        "drawable", "com_lenovo_lsf_password_invisible_icon"));
            } else {
                et_set_pwd_newpwd
                        .setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_set_pwd_visible_password.setBackgroundResource(ResourceLookup.getResId(this,
                        "drawable", "com_lenovo_lsf_password_visible_icon"));
            }
            // Puts the cursor back at the end of the text after the transformation changes.
            et_set_pwd_newpwd.setSelection(et_set_pwd_newpwd.length());
        } else if (id == ResourceLookup.getResId(this, "id", "btn_setpwd_login")) {
            // Leading and trailing spaces are dropped. The checks run in order: empty, then
            // pattern, then network. The first one that fails shows its tip, and no request is
            // sent.
            newPassword = et_set_pwd_newpwd.getText().toString().trim();
            if (TextUtils.isEmpty(newPassword)) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_password_is_empty"));
            } else if (!InputValidator.isValidPassword(newPassword)) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else if (!NetworkUtil.isNetworkAvailable(this)) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
            } else {
                setPassword();
            }
        }
    }

    private void login() {
        rid = AppUtils.getMetaData("lenovoid:realm", SetPasswordActivity.this);
        if (loginTask == null) {
            loginTask = new LoginTask();
            loginTask.execute();
        }
    }

    private void setPassword() {
        tgt = AccountStore.getInstance().getUserInfo(this, "TgtData", currentAccount);
        // An empty tgt is only logged, and the modify request is still sent with it.
        if (TextUtils.isEmpty(tgt)) {
            Logger.log(TAG, "tgt == null");
        }
        if (setPwdTask == null) {
            setPwdTask = new SetPasswordTask();
            setPwdTask.execute();
        }
    }

    private class LoginTask extends AsyncTask<Void, Void, LoginInfo> {

        @Override
        protected LoginInfo doInBackground(Void... params) {
            LoginInfo loginInfo = NormalSingleUserAuthHelper.loginAndAddAccount(SetPasswordActivity.this,
                    currentAccount, newPassword, true, false, rid);
            return loginInfo;
        }

        @Override
        protected void onPostExecute(LoginInfo result) {
            // The dialog is dismissed and the field cleared before the result is read, so the
            // activity can start another login afterwards.
            LoadingDialog.dismissLoading();
            loginTask = null;
            if (!result.valid) {
                Toast.makeText(SetPasswordActivity.this,getString(ResourceLookup.getResId(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_login_success")),Toast.LENGTH_SHORT).show();
                closeAllActivity();
            }else{
                showErrorTip(ResourceLookup.getResId(SetPasswordActivity.this,"string","com_lenovo_lsf_lenovouser_onekey_error_titlt"));
                Toast.makeText(SetPasswordActivity.this,getString(ResourceLookup.getResId(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_login_failuer")),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog.showLoading(SetPasswordActivity.this, ResourceLookup.getResId(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_modifying_password"));
        }
    }

    private class SetPasswordTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // The blocking server call runs here, and its integer result code drives
            // onPostExecute.
            return LenovoIdServerApi.modifyPassword(SetPasswordActivity.this,
                    currentAccount, 3, tgt, newPassword, "+86");
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissing first matters on result 0, because login() then starts LoginTask, whose
            // onPreExecute shows a new loading dialog. The field is cleared so that the button can
            // send another request after an error.
            LoadingDialog.dismissLoading();
            setPwdTask = null;
            int ret = result.intValue();
            // Only 0 moves on to logging in with the new password. The codes listed below each
            // select their own tip, and any other code shows the generic failure tip.
            if (ret == 0) {
                login();
            } else if (ret == 103) {
                showErrorTip(ResourceLookup.getResId(SetPasswordActivity.this, "string",
                        "com_lenovo_lsf_string_no_account"));
            } else if (ret == 101) {
                showErrorTip(ResourceLookup.getResId(SetPasswordActivity.this, "string",
                        "com_lenovo_lsf_string_wrong_password"));
            } else if (ret == 111) {
                showErrorTip(ResourceLookup.getResId(SetPasswordActivity.this, "string",
                        "com_lenovo_lsf_string_invalid_account"));
            } else if (ret == 135) {
                showErrorTip(ResourceLookup.getResId(SetPasswordActivity.this, "string",
                        "com_lenovo_lsf_string_invalid_param_request"));
            } else if (ret == 151) {
                showErrorTip(ResourceLookup.getResId(SetPasswordActivity.this, "string",
                        "com_lenovo_lsf_string_repeated_request_failed"));
            } else {
                showErrorTip(ResourceLookup.getResId(SetPasswordActivity.this, "string",
                        "com_lenovo_lsf_string_get_back_password_failed"));
            }
        }

        @Override
        protected void onPreExecute() {
            // Both tasks show the same "modifying password" loading text, so the modify and login
            // steps look like one operation.
            LoadingDialog.showLoading(SetPasswordActivity.this, ResourceLookup.getResId(SetPasswordActivity.this, "string", "com_lenovo_lsf_string_modifying_password"));
        }
    }

}
