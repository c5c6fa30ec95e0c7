/*
 * Starts a password reset. An account is checked locally, then on the server for existence, then
 * used to request a verification code before FindPasswordConfirmActivity opens. The server calls
 * run as chained tasks: CheckIsCanUseTask opens the loading dialog and, on a zero result, starts
 * GetCaptchTask without closing it, so one dialog covers both requests. The confirm screen's
 * result decides whether this screen just finishes or passes result 8 upward. When
 * AccountHelper.isOverseas is true, the layout and the accepted account formats differ.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.LoadingDialog;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

public class FindPasswordActivity extends BaseActivity implements
        View.OnClickListener {

	private LinearLayout layout_find_pwd;
    private Button btn_findpwd_next;
    private EditText et_findpwd_account;
    private TextView tv_find_pwd_error_tip;
    /**
     * Taken from the launching intent and only forwarded to the confirm screen, like rid below.
     */
    private String appPackageName;

    private String account;
    /**
     * Besides being forwarded, an empty rid makes a successful reset close every activity instead
     * of only this one.
     */
    private String rid;
    private Button clearAccountName;

    /**
     * Each task field is set when its task starts and cleared in its onPostExecute, so the null
     * checks in the starter methods allow one running instance at a time.
     */
    private GetCaptchTask getCaptchTask;
    private CheckIsCanUseTask checkIsCanUseTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLookup.getResId(this, "layout",
                "com_lenovo_lsf_activity_find_password"));

        initViews();
        setClickListener();
        Intent intent = getIntent();
        // Extras are read after initViews because the account is written into the field found
        // there. setText fires the TextWatcher, so the clear button already matches the pre-filled
        // text, and the cursor is placed after it.
        account = intent.getStringExtra("current_account");
        rid = intent.getStringExtra("rid");
        appPackageName = intent.getStringExtra("appPackageName");

        et_findpwd_account.setText(account);
        et_findpwd_account.setSelection(account.length());
    }

    private void initViews() {

        btn_findpwd_next = (Button) findViewById(ResourceLookup.getResId(
                this, "id", "btn_findpwd_next"));
        et_findpwd_account = (EditText) findViewById(ResourceLookup
                .getResId(this, "id", "et_findpwd_account"));
        tv_find_pwd_error_tip = (TextView) findViewById(ResourceLookup
                .getResId(this, "id", "tv_find_pwd_error_tip"));
        layout_find_pwd = (LinearLayout) findViewById(ResourceLookup.getResId(
                this, "id", "layout_findpwd"));
        
        clearAccountName = (Button) findViewById(id("findpsw_clearAccountName"));
        et_findpwd_account.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear button whenever the field holds any text and hides it when
				// empty; comparing with an empty string while ignoring case is only an emptiness
				// test.
				if(!"".equalsIgnoreCase(s.toString())) {
					clearAccountName.setVisibility(View.VISIBLE);
				} else {
					clearAccountName.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        // When isOverseas is true, the account label is hidden, the form gets a fixed top margin
        // of 120 and a different hint is shown.
        if(AccountHelper.isOverseas(FindPasswordActivity.this)){
            TextView tv_account = (TextView)findViewById(ResourceLookup.getResId(
            		FindPasswordActivity.this, "id", "tv_findpwd_account"));
            tv_account.setVisibility(View.GONE);
            android.widget.LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams)layout_find_pwd.getLayoutParams();
            p.topMargin =120;
            layout_find_pwd.setLayoutParams(p);
            et_findpwd_account.setHint(getString(stringInternal("username_not_null")));
        }
    }

    private void setClickListener() {
        btn_findpwd_next.setOnClickListener(this);
    }

    private void showErrorTip(int resId) {
        if (tv_find_pwd_error_tip.getVisibility() == View.INVISIBLE) {
            tv_find_pwd_error_tip.setVisibility(View.VISIBLE);
        }
        tv_find_pwd_error_tip.setText(resId);
    }

    private void goToNext(String account) {
        Intent intent = new Intent(this, FindPasswordConfirmActivity.class);
        intent.putExtra("findpwdAccount", account);
        intent.putExtra("rid", rid);
        intent.putExtra("appPackageName", appPackageName);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Request code 1 is the confirm screen. Result 2 just closes this step, while result 3
        // forwards that screen's data with result 8, which ChangePasswordFirstActivity treats as
        // success for its own request 1.
        if (requestCode == 1
                && resultCode == 2) {
            finish();
        } else if ((requestCode == 1)
                && (resultCode == 3)) {
            setResult(8, data);

            // Without an rid the whole stack is closed; with one, only this activity finishes and
            // its caller receives result 8.
            if (TextUtils.isEmpty(rid)) {
                closeAllActivity();
            } else {
                finish();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getCaptchaMessageFromServer() {
        if (getCaptchTask == null) {
            getCaptchTask = new GetCaptchTask();
            getCaptchTask.execute();
        }

    }

    private void checkAccountValidate() {
        if (checkIsCanUseTask == null) {
            checkIsCanUseTask = new CheckIsCanUseTask();
            checkIsCanUseTask.execute();
        }
    }
    
    /**
     * Public with a View parameter, matching a handler declared in the layout; emptying the text
     * also hides the clear button through the TextWatcher.
     */
    public void onClearAccountClicked(View view) {
        et_findpwd_account.setText("");
    }

    @Override
    public void onClick(View v) {

    	// Drops any click that the static double-click guard rejects, before a single check runs.
    	if (isFastDoubleClick()) {
    		return;
    	}
    	
        if (v.getId() == ResourceLookup.getResId(this, "id",
                "btn_findpwd_next")) {
            account = et_findpwd_account.getText().toString().trim();
            
            // When isOverseas is true, only accounts passing isValidAccount get past this first
            // check, so a mobile-only number is rejected here. Otherwise the field must be
            // non-empty and match either the account or the mobile pattern, and then the network
            // must be up.
            if (AccountHelper.isOverseas(FindPasswordActivity.this) &&  (InputValidator.isValidAccount(account) == false)) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_account_pattern_is_wrong"));
            }
            else if(TextUtils.isEmpty(account)){
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_account_is_empty"));
            }
            else if (!InputValidator.isValidAccount(account) && !InputValidator.isValidMobile(account)) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_account_pattern_is_wrong"));
            } else if (NetworkUtil.isNetworkAvailable(this) == false) {
                showErrorTip(ResourceLookup.getResId(this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
            }
            else {
                // The tip text is emptied before the server check starts; the task's onPreExecute
                // opens the loading dialog.
                tv_find_pwd_error_tip.setText("");
                checkAccountValidate();
                AnalyticsHelper.trackAction("lenovoid_findPwd", "clk_find_pwd");
            }
        }
    }

    /**
     * Static, so the one-second window is shared by every instance of this activity; it starts at
     * zero, so the first click always passes.
     */
    private static long lastClickTime;

    // Treats a click within one second of the last accepted click as a double click.
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // A rejected click does not move the timestamp: after an accepted click at 5000 ms, a
        // click at 5600 returns true, and one at 6100 returns false and becomes the new reference,
        // since 6100 − 5000 = 1100.
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    
    @Override
    public String getCustomTitle() {
        return getString(ResourceLookup.getResId(this, "string",
                "com_lenovo_lsf_login_common_findpassword"));
    }

    private class CheckIsCanUseTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return LenovoIdServerApi.isAccountExist(FindPasswordActivity.this,
                    account);
        }

        @Override
        protected void onPostExecute(Integer result) {
            checkIsCanUseTask = null;
            int ret = result.intValue();
            switch (ret) {
                // Zero chains straight into the verification-code request and leaves the loading
                // dialog open for it. Every other result closes the dialog here: 103 shows the
                // no-account tip, and the rest show a generic login-error string.
                case 0:
                    getCaptchaMessageFromServer();
                    break;

                case 103:
                    LoadingDialog.dismissLoading();
                    showErrorTip(ResourceLookup.getResId(
                            FindPasswordActivity.this, "string",
                            "com_lenovo_lsf_string_no_account"));
                    break;

                default:
                    LoadingDialog.dismissLoading();
                    String msg = "com_lenovo_lsf_lenovouser_login_error21";
                    showErrorTip(ResourceLookup.getResId(
                            FindPasswordActivity.this, "string", msg));
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog
                    .showLoading(
                            FindPasswordActivity.this,
                            ResourceLookup.getResId(
                                    FindPasswordActivity.this, "string",
                                    "com_lenovo_lsf_string_sending_captch"));
        }
    }

    private class GetCaptchTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Requests the code for the account that the previous task checked, passing the fixed
            // arguments to the server API as they stand.
            return LenovoIdServerApi.getVerifyCode(FindPasswordActivity.this,
                    account, 2, "+86", null);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed only while the activity is not finishing; the task reference
            // is cleared either way, so another Next click can retry.
            if (!isFinishing()) {
                LoadingDialog.dismissLoading();
            }
            getCaptchTask = null;
            int ret = result.intValue();
            switch (ret) {
                // Zero opens the confirm screen with the same account; 135 and every other code
                // show their own tips and keep the user on this screen.
                case 0:
                    goToNext(account);
                    break;
                case 135:
                    showErrorTip(ResourceLookup.getResId(
                            FindPasswordActivity.this, "string",
                            "com_lenovo_lsf_string_invalid_param_request"));
                    break;
                default:
                    showErrorTip(ResourceLookup.getResId(
                            FindPasswordActivity.this, "string",
                            "com_lenovo_lsf_string_failed_get_captcha"));
                    break;

            }
        }
    }
}
