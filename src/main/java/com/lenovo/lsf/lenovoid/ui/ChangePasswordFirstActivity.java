/*
 * Runs the first step of a password change. It shows the account passed in the launching intent,
 * takes the current password, checks it locally, and hands account and password to
 * ChangePasswordCompleteActivity with request code 3. findPassword opens FindPasswordActivity with
 * request code 1 instead. onActivityResult closes this screen with result 4 when either child
 * reports success (4 from the change step, 8 from the find-password flow), so the caller sees one
 * code for both routes. The eye icon toggles whether the typed password is masked.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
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
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

public class ChangePasswordFirstActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_change_password_firststep_error_tip;
    private Button btn_changepwd_first_next;
    private TextView tv_changpwd_first_account;
    private EditText et_change_pwd_first_oldpwd;

    private String account;
    /**
     * Filled from the field on each Next click and forwarded as the old password to the next step.
     */
    private String password;
    private ImageView iv_change_pwd_first_visible_password;
    private boolean isPasswordVisibal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.getResId(this, "layout",
                "com_lenovo_lsf_activity_change_password_firststep"));

        initViews();
        setClickListener();
    }

    private void initViews() {
        tv_change_password_firststep_error_tip = (TextView) findViewById(ResourceLookup
                .getResId(this, "id", "tv_change_password_firststep_error_tip"));
        tv_changpwd_first_account = (TextView) findViewById(ResourceLookup
                .getResId(this, "id", "tv_changpwd_first_account"));
        et_change_pwd_first_oldpwd = (EditText) findViewById(ResourceLookup
                .getResId(this, "id", "et_change_pwd_first_oldpwd"));
        btn_changepwd_first_next = (Button) findViewById(ResourceLookup
                .getResId(this, "id", "btn_changepwd_first_next"));
        iv_change_pwd_first_visible_password = (ImageView) findViewById(ResourceLookup
                .getResId(this, "id", "iv_change_pwd_first_visible_password"));

        Intent intent = getIntent();
        // The account is only displayed here; it is passed on unchanged to both the change step
        // and the find-password flow.
        account = intent.getStringExtra("current_account");

        tv_changpwd_first_account.setText(account);
    }

    private void setClickListener() {
        btn_changepwd_first_next.setOnClickListener(this);
        iv_change_pwd_first_visible_password.setOnClickListener(this);
        iv_change_pwd_first_visible_password.setOnClickListener(this);
    }

    private void showErrorTip(int resId) {
        if (tv_change_password_firststep_error_tip.getVisibility() == View.INVISIBLE) {
            tv_change_password_firststep_error_tip.setVisibility(View.VISIBLE);
        }
        tv_change_password_firststep_error_tip.setText(resId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceLookup.getResId(this, "id",
                "btn_changepwd_first_next")) {
            password = et_change_pwd_first_oldpwd.getText().toString();
            // Same order as the next step's checks (empty, then pattern, then network); the first
            // failure shows its tip and nothing is launched.
            if (TextUtils.isEmpty(password)) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_password_is_empty"));
            } else if (InputValidator.isPasswordValid(password) == false) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else if (NetworkUtil.isNetworkAvailable(this) == false) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
            } else {
                AnalyticsHelper.trackAction("lenovoid_changePwd", "clk_change_pwd");
                // Empties the tip text before moving on, so a user who comes back does not see an
                // old error; the tip's visibility is left as it is.
                tv_change_password_firststep_error_tip.setText("");
                Intent intent = new Intent(this,
                        ChangePasswordCompleteActivity.class);
                // Extra keys must match what ChangePasswordCompleteActivity reads in onCreate.
                intent.putExtra("changePwdAccount", account);
                intent.putExtra("changePwdPassword", password);
                startActivityForResult(intent, 3);
            }
        } else if (v.getId() == ResourceLookup.getResId(this, "id",
                "iv_change_pwd_first_visible_password")) {
            // The display is chosen from the flag before it flips and the icon after, so plain
            // text always pairs with the invisible-icon drawable and masked text with the visible
            // one.
            if (!isPasswordVisibal) {
                et_change_pwd_first_oldpwd
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
            } else {
                et_change_pwd_first_oldpwd
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
            }
            isPasswordVisibal = !isPasswordVisibal;
            if (isPasswordVisibal) {
                iv_change_pwd_first_visible_password
                        .setBackgroundResource(ResourceLookup.getResId(
                                this, "drawable",
                                "com_lenovo_lsf_password_invisible_icon"));
            } else {
                iv_change_pwd_first_visible_password
                        .setBackgroundResource(ResourceLookup.getResId(
                                this, "drawable",
                                "com_lenovo_lsf_password_visible_icon"));
            }
            et_change_pwd_first_oldpwd.setSelection(et_change_pwd_first_oldpwd.length());
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceLookup.getResId(this, "string",
                "com_lenovo_lsf_change_string_changepassword"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Both success routes end here: request 3 with result 4 from the change step, and request
        // 1 with result 8 from FindPasswordActivity. Each is reported upward as 4. Any other
        // combination, such as returning with back, leaves this screen open.
        if (requestCode == 3
                && resultCode == 4) {
            setResult(4);
            finish();
        } else if (requestCode == 1
                && resultCode == 8) {
            setResult(4);
            finish();
        }

    }

    /**
     * Public with a single View parameter, the signature Android needs for a handler named in a
     * layout's onClick attribute; it passes the displayed account so the find-password screen
     * starts pre-filled.
     */
    public void findPassword(View v) {
        Intent intent = new Intent(this, FindPasswordActivity.class);
        intent.putExtra("current_account", account);
        startActivityForResult(intent, 1);
    }
}
