/*
 * Runs the second step of a password change. It takes the account and old password from the
 * launching intent, checks the new password typed here, and sends all three to the server on a
 * background task. Clicks on the OK button run the local checks in order and then start
 * ModifyPasswordTask, while clicks on the eye icon switch the field between plain and masked text.
 * The task shows a loading dialog before the request. On a zero result it sets result code 4 and
 * finishes; any other result leaves the screen open with an error tip.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Typeface;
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

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.util.LoadingDialog;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

public class ChangePasswordCompleteActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_change_password_complete_error_tip;
    private EditText et_change_pwd_complete_newpwd;
    private Button btn_changepwd_complete_ok;
    private ImageView iv_change_pwd_complete_visible_password;
    /**
     * Tracks whether the new-password field currently shows plain text; it starts false, matching
     * a masked field, and is flipped on each eye-icon click.
     */
    private boolean isVisibalPassword = false;
    private String oldPassword;
    private String account;

    /**
     * Non-null only while a request is running: modifyPassword checks it so repeated OK clicks
     * start at most one task, and onPostExecute clears it again.
     */
    private ModifyPasswordTask modifyPasswordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.getResId(this, "layout",
                "com_lenovo_lsf_activity_change_password_complete"));

        Intent intent = getIntent();
        // These keys must match the ones ChangePasswordFirstActivity puts into its intent; a
        // missing extra leaves the field null.
        account = intent.getStringExtra("changePwdAccount");
        oldPassword = intent.getStringExtra("changePwdPassword");

        initViews();
        setClickListener();
    }

    private void setClickListener() {
        btn_changepwd_complete_ok.setOnClickListener(this);
        iv_change_pwd_complete_visible_password.setOnClickListener(this);
    }

    private void initViews() {

        et_change_pwd_complete_newpwd = (EditText) findViewById(ResourceLookup
                .getResId(this, "id", "et_change_pwd_complete_newpwd"));
        tv_change_password_complete_error_tip = (TextView) findViewById(ResourceLookup
                .getResId(this, "id", "tv_change_password_complete_error_tip"));
        btn_changepwd_complete_ok = (Button) findViewById(ResourceLookup
                .getResId(this, "id", "btn_changepwd_complete_ok"));
        iv_change_pwd_complete_visible_password = (ImageView) findViewById(ResourceLookup
                .getResId(this, "id", "iv_change_pwd_complete_visible_password"));

        et_change_pwd_complete_newpwd.setTypeface(Typeface.SANS_SERIF);
    }

    private void showErrorTip(int resId) {
        // Only an INVISIBLE tip is switched to VISIBLE; a tip in any other visibility state keeps
        // it and just receives the new text.
        if (tv_change_password_complete_error_tip.getVisibility() == View.INVISIBLE) {
            tv_change_password_complete_error_tip.setVisibility(View.VISIBLE);
        }
        tv_change_password_complete_error_tip.setText(resId);
    }

    private void modifyPassword() {

        if (modifyPasswordTask == null) {
            modifyPasswordTask = new ModifyPasswordTask();
            modifyPasswordTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceLookup.getResId(this, "id",
                "btn_changepwd_complete_ok")) {
            // Checks stop at the first failure: empty field, then the InputValidator pattern, then
            // network. Only when all pass is the request started, so input that fails locally
            // never reaches the server.
            if (TextUtils.isEmpty(et_change_pwd_complete_newpwd.getText()
                    .toString())) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_password_is_empty"));
            } else if (InputValidator.isPasswordValid(et_change_pwd_complete_newpwd
                    .getText().toString()) == false) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else if (NetworkUtil.isNetworkAvailable(this) == false) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
            } else {
                modifyPassword();
            }
        } else if (v.getId() == ResourceLookup.getResId(this, "id",
                "iv_change_pwd_complete_visible_password")) {
            // Flips the flag first, then picks the display from its new value: true shows plain
            // text with the invisible-icon drawable, false masks the text again with the
            // visible-icon drawable.
            isVisibalPassword = !isVisibalPassword;
            if (isVisibalPassword) {
                et_change_pwd_complete_newpwd
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                iv_change_pwd_complete_visible_password
                        .setBackgroundResource(ResourceLookup.getResId(
                                this, "drawable",
                                "com_lenovo_lsf_password_invisible_icon"));
            } else {
                et_change_pwd_complete_newpwd
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                iv_change_pwd_complete_visible_password
                        .setBackgroundResource(ResourceLookup.getResId(
                                this, "drawable",
                                "com_lenovo_lsf_password_visible_icon"));
            }
            // Puts the cursor after the last character once the display has switched, so further
            // typing appends.
            et_change_pwd_complete_newpwd
                    .setSelection(et_change_pwd_complete_newpwd.length());
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceLookup.getResId(this, "string",
                "com_lenovo_lsf_change_string_changepassword"));
    }

    private class ModifyPasswordTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            // Sends the old password from the extras, the current text of the new-password field
            // and the account; onPostExecute handles the returned integer.
            return LenovoIdServerApi.setPasswdInfo(
                    ChangePasswordCompleteActivity.this, oldPassword,
                    et_change_pwd_complete_newpwd.getText().toString(), account);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Closes the dialog opened in onPreExecute and clears the task reference before acting
            // on the result, so a later OK click can send a new request whatever the outcome.
            LoadingDialog.dismissLoading();
            modifyPasswordTask = null;
            int ret = result.intValue();
            switch (ret) {
                case 0:
                    AnalyticsHelper.trackAction("lenovoid_changePwd",
                            "clk_change_pwd_r_s");
                    // ChangePasswordFirstActivity waits for result code 4 on request code 3; it
                    // then sets 4 itself and finishes, so both steps close together.
                    setResult(4);
                    finish();
                    break;

                // 101 shows the wrong-password tip; every other non-zero code falls through to the
                // generic change-failure tip.
                case 101:
                    showErrorTip(ResourceLookup.getResId(
                            ChangePasswordCompleteActivity.this, "string",
                            "com_lenovo_lsf_string_wrong_password"));
                    break;

                default:
                    showErrorTip(ResourceLookup.getResId(
                            ChangePasswordCompleteActivity.this, "string",
                            "com_lenovo_lsf_string_chang_password_failure"));
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the modifying-password message
            // stays up for the whole request.
            LoadingDialog.showLoading(
                    ChangePasswordCompleteActivity.this,
                    ResourceLookup.getResId(
                            ChangePasswordCompleteActivity.this, "string",
                            "com_lenovo_lsf_string_modifying_password"));
        }
    }
}
