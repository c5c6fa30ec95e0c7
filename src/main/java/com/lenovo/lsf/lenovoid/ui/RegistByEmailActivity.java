/*
 * Drives email sign-up for an account. onCreate wires the views, fills the country list, shows the
 * terms text and starts a captcha image download. While the user types an email, the suggestion
 * list is rebuilt from configured mail suffixes and from stored accounts that contain "@". On
 * submit, checkInput validates the fields, and RegistTask registers and then logs in off the UI
 * thread; the progress dialog, registTask and verifyCodeTask fields are the shared state that each
 * callback clears once its step ends. On success a tip dialog opens the activation screen; on
 * failure the error text is shown and a new captcha is fetched.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.LoginInfo;
import com.lenovo.lsf.lenovoid.util.AccountOperation;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DialogUtil;
import com.lenovo.lsf.lenovoid.util.LogUtil;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.ResourceUtil;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.ui.widget.LocationInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Screen for registering with an email address; its public on...Clicked methods take a View and
 * are the click handlers invoked from the layout.
 */
public class RegistByEmailActivity extends BaseActivity {
    private static final String TAG = "RegistByEmailActivity";

    private TextView errorMsg;

    private AutoCompleteTextView nameEText;

    private EditText passwordEText;

    private EditText verifyEText;

    private ImageView verifyImageView;

    private String name;

    private String password;

    /**
     * Random 20-character key that names the current captcha image; VerifyCodeTask sets it, and
     * register passes it with the typed code so both refer to the same captcha.
     */
    private String localVerifyCode;

    /**
     * Non-null while a registration is running or its success dialog is waiting, which blocks a
     * second submit.
     */
    private RegistTask registTask;

    /**
     * Non-null only while a captcha download is running, so refreshes never overlap.
     */
    private VerifyCodeTask verifyCodeTask;

    private String rid;
    private String appPackageName;

    /**
     * Mail suffixes from the "emails" array resource, appended to the typed local part to build
     * suggestions.
     */
    private String[] mailends;

    private Button clearAccountName;
    private ImageView iv_regist_by_mail_visible_password;

    /**
     * Stored accounts that contain "@", offered as suggestions below the generated addresses.
     */
    private List<String> catchedUsers;

    private ArrayAdapter<String> preAdapter;

    private ProgressDialog progressDialog;
    private boolean isPasswordVisibal = false;

    private ListView countriesList;

    private TextView register_term;
    private TextView country_area;

    /**
     * Country code sent with the registration; stays "cn" until the user picks an entry in the
     * country list.
     */
    private String countryId = "cn";
    private String countryName;

    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        if (hasLogin()) {
            finish();
        }
        setContentView(layout("com_lenovo_lsf_activity_regist_by_email"));
        // mailends must be loaded before the text watcher fires, because every keystroke loops
        // over it.
        mailends = this.getResources().getStringArray(ResourceUtil.getIdentifier(this, "array", "emails"));
        errorMsg = (TextView) findViewById(id("error_msg"));
        nameEText = (AutoCompleteTextView) findViewById(id("accountName"));
        passwordEText = (EditText) findViewById(id("accountPassword"));
        passwordEText.setTypeface(Typeface.SANS_SERIF);
        verifyEText = (EditText) findViewById(id("verifyCode"));
        verifyImageView = (ImageView) findViewById(id("localVerifyCode"));
        iv_regist_by_mail_visible_password = (ImageView) findViewById(id("iv_regist_by_mail_visible_password"));
        clearAccountName = (Button) findViewById(id("regist_email_clearAccountName"));
        register_term = (TextView) findViewById(id("register_term"));
        country_area = (TextView) findViewById(id("country_area"));
        // rid and appPackageName come from the caller's intent and may be null; RegistTask uses
        // rid to decide how to fetch login data after registering.
        rid = getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
        initCountrySelector();
        initTerm();

        // Overseas builds hide the switch to phone sign-up, show the country picker and use
        // generic hints.
        if (AccountHelper.isOverseas(this)) {
            ((TextView) findViewById(id("register_by_phone"))).setVisibility(View.GONE);
            ((ViewGroup) findViewById(id("ll_country_area"))).setVisibility(View.VISIBLE);
            nameEText.setHint(ResourceUtil.getResourceId(RegistByEmailActivity.this, "string", "login_common_et_hint_email"));
            passwordEText.setHint(ResourceUtil.getResourceId(RegistByEmailActivity.this, "string", "login_common_et_hint_password"));
        }

        // The adapter setup must run before showTipDown, because the focus listener created there
        // reads catchedUsers, which is only assigned in setAutoCompleteTextviewAdapter.
        refreshVerifyImage();
        setAutoCompleteTextviewAdapter();
        showTipDown();
    }

    private void initTerm() {
        // Builds the agreement line as prefix plus term; the two spans split it at the prefix
        // length, so the prefix is grey and the term that follows is dark.
        String aggressString = getString(stringInternal("regist_read_access"));
        String termString = getString(stringInternal("lenovouser_userinfo_registerlegalt"));
        String term = aggressString + termString;
        SpannableStringBuilder style = new SpannableStringBuilder(term);
        // The term text after the prefix is dark and the prefix is grey.
        style.setSpan(new ForegroundColorSpan(0xFF191919), aggressString.length(), term.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(0xFFA3A3A3), 0, aggressString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        register_term.setText(style);
    }

    /**
     * When the empty email field gains focus and stored accounts exist, they are shown at once as
     * a drop-down, before anything is typed.
     */
    private void showTipDown() {
        preAdapter = new ArrayAdapter<String>(this,
                ResourceUtil.getIdentifier(this, "layout", "com_lenovo_lsf_autocomplete_item"), catchedUsers);
        nameEText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && catchedUsers.size() != 0 && TextUtils.isEmpty(nameEText.getText())) {
                    nameEText.setAdapter(preAdapter);
                    nameEText.showDropDown();
                }
            }
        });
    }

    /**
     * Collects the stored email-like accounts, then adds a watcher that rebuilds the suggestions
     * on each change and shows the clear button only while the field has text.
     */
    private void setAutoCompleteTextviewAdapter() {
        catchedUsers = new ArrayList<String>();
        String[] users = AccountStore.getInstance().getNonLenovoAccounts(this);
        if (users != null && users.length != 0) {
            for (String user : users) {
                if (user.contains("@")) {
                    catchedUsers.add(user);
                }
            }
        }

        nameEText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equalsIgnoreCase(s.toString())) {
                    clearAccountName.setVisibility(View.VISIBLE);
                } else {
                    clearAccountName.setVisibility(View.INVISIBLE);
                }

                // Everything from the first "@" on is dropped, so typing "bob@gm" still gives
                // "bob" plus each suffix.
                String domain = s.toString();
                if (domain.contains("@")) {
                    domain = domain.substring(0, s.toString().indexOf("@"));
                }
                ArrayList<String> tempUsers = new ArrayList<String>();
                for (String mailend : mailends) {
                    tempUsers.add(domain + mailend);
                }
                tempUsers.add(0, domain);
                if (catchedUsers.size() != 0) {
                    tempUsers.addAll(catchedUsers);
                }
                // A new adapter is set on every keystroke so the list always matches the current
                // input.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        RegistByEmailActivity.this,
                        ResourceUtil.getIdentifier(RegistByEmailActivity.this, "layout", "com_lenovo_lsf_autocomplete_item"),
                        tempUsers);
                nameEText.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public String getCustomTitle() {
        if (AccountHelper.isOverseas(this)) {
            return getString(stringInternal("sign_up"));
        } else {
            return getString(stringInternal("string_title_regist_by_mail"));
        }
    }

    /**
     * Clears the old error first, so a failed check shows only its own message; analytics and the
     * request run only when every check passes.
     */
    public void onRegistClicked(View v) {
        errorMsg.setText("");
        if (checkInput()) {
            AnalyticsHelper.trackAction("lenovoid_signup", "clk_signup_mail");
            register();
        }
    }

    public void onUsePhoneClicked(View v) {
        finish();
    }

    /**
     * The dialog is created once and reused; registTask being non-null means a request is already
     * in flight, so repeated taps do not start another.
     */
    private void register() {
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            DialogUtil.showLoadingDialog(getBaseContext(), progressDialog, getString(ResourceUtil.getIdentifier(this, "string", "com_lenovo_lsf_string_is_registing")));
        }
        if (registTask == null) {
            registTask = new RegistTask();
            registTask.registWithEmail(name, password, localVerifyCode, verifyEText.getText().toString(),
                    countryId, rid, appPackageName);
        }
    }

    /**
     * Checks run in this order: empty name, account format, empty password, password rules, then
     * captcha. The first failure writes its message and stops the rest.
     */
    private boolean checkInput() {
        name = nameEText.getText().toString();
        password = passwordEText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            errorMsg.setText(stringInternal("username_not_null"));
            return false;
        }
        if (!InputValidator.isValidAccount(name)) {
            errorMsg.setText(stringInternal("lenovouser_register_error1"));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            errorMsg.setText(stringInternal("password_not_null"));
            return false;
        }
        if (!InputValidator.isValidPassword(password)) {
            errorMsg.setText(stringInternal("lenovouser_register_error3"));
            return false;
        }
        // The captcha is checked only while its field is on screen; a code of 4 characters or
        // fewer fails, so "1234" is rejected and "12345" passes.
        if (verifyEText.isShown()) {
            String verifyCode = verifyEText.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                errorMsg.setText(stringInternal("forgetfail_string_empty_verify_code"));
                return false;
            }
            if (verifyCode.length() <= 4) {
                errorMsg.setText(stringInternal("lenovouser_register_error5"));
                return false;
            }
        }
        return true;
    }

    private void showRegistSuccessDialog() {
        // Message reads prefix + ":" + email + "." + suffix, built from the name saved by
        // checkInput.
        String msg = getString(stringInternal("email_send_prefix")) +
                ":" + name + "." + getString(stringInternal("email_send_suffix"));
        DialogUtil.showDialog(this, stringInternal("dialog_title_tip"), msg,
                null, stringInternal("i_know"), -1, false, new AccountOperation() {

                    @Override
                    public void operate() {
                        // registTask is still set here because onPostExecute keeps it on success;
                        // its login data becomes this screen's result before the activation screen
                        // opens.
                        setResult(RESULT_OK, registTask.getLoginData());
                        Intent activation = new Intent(RegistByEmailActivity.this,
                                ActivationbyMailActivity.class);
                        activation.putExtra("current_account", name);
                        startActivity(activation);
                        finish();
                        registTask = null;
                    }

                    @Override
                    public void cancel() {
                    }

					public void physicalclose() {
					}
                });
    }

    /**
     * Skips the request while a download is already running; VerifyCodeTask clears the field when
     * it finishes.
     */
    public void refreshVerifyImage() {
        if (verifyCodeTask == null) {
            verifyCodeTask = new VerifyCodeTask();
            verifyCodeTask.execute();
        }
    }

    public void onClearAccountClicked(View v) {
        nameEText.setText("");
    }

    /**
     * Swaps between plain and masked text, flips the flag and shows the matching eye icon.
     */
    public void onShowPasswordClicked(View v) {
        if (!isPasswordVisibal) {
            passwordEText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        isPasswordVisibal = !isPasswordVisibal;
        if (isPasswordVisibal) {
            iv_regist_by_mail_visible_password.setBackgroundResource(ResourceUtil.getIdentifier(this, "drawable",
                    "com_lenovo_lsf_password_invisible_icon"));
        } else {
            iv_regist_by_mail_visible_password.setBackgroundResource(ResourceUtil.getIdentifier(this, "drawable",
                    "com_lenovo_lsf_password_visible_icon"));
        }
        // Puts the cursor back at the end of the password after the display mode changes.
        passwordEText.setSelection(passwordEText.length());
    }

    public void onServiceProtocolClicked(View v) {
        gotoActivity(ServiceProtocolActivity.class);
    }

    public void onRefreshVCClicked(View v) {
        refreshVerifyImage();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt the background work, but afterwards AsyncTask calls
        // onCancelled instead of onPostExecute.
        if (registTask != null) {
            registTask.cancel(false);
            registTask = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the country ListView once; onCountryClick shows this same view inside a dialog, and a
     * tap stores the country, updates its label and closes the dialog.
     */
    private void initCountrySelector() {
        mAdapter = new MyAdapter(
                AppUtils.loadAddressList(this));
        countriesList = new ListView(this);

        countriesList.setAdapter(mAdapter);
        countriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                LocationInfo locationInfo = (LocationInfo) mAdapter.getItem(arg2);
                // A null entry leaves the current country unchanged, but the dialog still closes.
                if (locationInfo != null) {
                    countryId = locationInfo.getId();
                    countryName = locationInfo.getName();
                    country_area.setText(countryName);
                }
                DialogUtil.dismissDialog();
            }
        });
    }

    /**
     * Ignores taps that come less than a second after the last accepted one, so a double tap opens
     * only one dialog.
     */
    public void onCountryClick(View v) {
        if (!isFastDoubleClick()) {
            DialogUtil.showDialog(this, "country_select_title", -1, countriesList, -1, -1, true, null);
        }
    }

    /**
     * Static, so the one-second window is shared by every instance of this screen.
     */
    private static long lastClickTime;

    /**
     * Only accepted clicks update lastClickTime: with an accepted click at 5000 ms, a click at
     * 5600 returns true and one at 6100 returns false, since 6100 - 5000 = 1100.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Registers in the background, then logs in with the same credentials; failures go through
     * cancel and onCancelled, while success reaches onPostExecute.
     */
    private class RegistTask extends RegistAndLoginTask {
        @Override
        protected Boolean doInBackground(String... params) {
            int regist = LenovoIdServerApi.registerAccount(
                    getBaseContext(), params[0], params[1], params[2], params[3],
                    params[4]);
            boolean registFlag = false;
            // A non-zero result becomes an error string such as "uss-0105" for 105, and cancelling
            // the task sends the flow to onCancelled, which shows the message.
            if (regist != 0) {
                setRegistError("uss-0" + regist);
                this.cancel(false);
            } else {
                registFlag = true;
                // Registration has succeeded at this point, so the dialog text switches to the
                // login step while the login runs.
                publishProgress(registFlag);
                LoginInfo info = NormalSingleUserAuthHelper.loginAndAddAccount(getBaseContext(),
                        params[0], params[1], false, false, rid);
                // Runs only when the direct login is not valid: with a rid, auth data is fetched
                // for that rid and counts as a login unless it is a uss code; without one, the
                // login result's extra is stored.
                if (!info.valid) {
                    if (rid != null) {
                        String username =
                                SingleUserAuth.getUsername(RegistByEmailActivity.this);
                        String st =
                                SingleUserAuth.fetchAuthData(RegistByEmailActivity.this,
                                        rid, username, null, true, appPackageName, null);
                        boolean loginFlag = false;
                        if (!AppUtils.isUssCode(st)) {
                            loginFlag = true;
                        }
                        setLoginData(loginFlag, st);
                    } else {
                        setLoginData(registFlag, info.getExtra());

                    }
                }
            }
            // Reports registration success, not login success; the login outcome is kept through
            // setLoginData.
            return registFlag;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            if (progressDialog != null) {
                DialogUtil
                        .setDialogTips(progressDialog, getString(ResourceUtil.getIdentifier(RegistByEmailActivity.this, "string",
                                        "com_lenovo_lsf_string_regist_sucess_and_login")));
            }
        }

        @Override
        protected void onCancelled() {
            LogUtil.log("regist cancelled");
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                LogUtil.logWithTag(TAG, e.toString());
                progressDialog = null;
                registTask = null;
                return;
            } catch (AndroidRuntimeException e2) {
                LogUtil.logWithTag(TAG, e2.toString());
                progressDialog = null;
                registTask = null;
                return;
            }
            progressDialog = null;
            registTask = null;
            String errorString = this.getError();
            if (!TextUtils.isEmpty(errorString)) {
                // Maps the error to a string resource, so "USS-0105" looks up
                // "com_lenovo_lsf_error_uss_0105"; if that resource does not exist, the generic
                // network error is used.
                String code = getError().toLowerCase(Locale.US).replace("-", "_");
                int errorcode = ResourceUtil.getIdentifier(getBaseContext(), "string", "com_lenovo_lsf_error_" + code);
                if (errorcode <= 0) {
                    errorcode = ResourceUtil.getIdentifier(getBaseContext(), "string", "com_lenovo_lsf_error_net_exception");
                }
                errorMsg.setText(errorcode);
            }
            // A failed attempt always ends with a new captcha key and image.
            refreshVerifyImage();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogUtil.log("regist finish, logined:" + result + ",tgt:" + getTGT());
            progressDialog.dismiss();
            progressDialog = null;
            if (result) {
                AnalyticsHelper.trackAction("lenovoid_signup", "clk_signup_mail_r_s");
                showRegistSuccessDialog();
            } else {
                registTask = null;
            }
        }

    }

    /**
     * Downloads a captcha image for a new random key; the key is created on the UI thread before
     * the background fetch starts.
     */
    private class VerifyCodeTask extends AsyncTask<Void, Void, Drawable> {
        @Override
        protected void onPreExecute() {
            // A UUID without dashes is 32 hex characters; the first 20 become the key.
            localVerifyCode = UUID.randomUUID().toString().replaceAll("-", "")
                    .substring(0, 20);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            return LenovoIdServerApi.captGetImage(getBaseContext(), localVerifyCode);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // Cleared first so refreshVerifyImage can start again whether or not an image arrived.
            verifyCodeTask = null;
            if (result != null) {
                verifyImageView.setImageDrawable(result);
            } else {
                // A null image leaves the old picture in place and shows an error.
                errorMsg.setText(stringInternal("lenovouser_register_error6"));
            }
        }
    }

    /**
     * 自定义adapter
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * Holds the country list as passed in; getCount, getItem and getView all read this list.
         */
        private List<LocationInfo> list = new ArrayList<LocationInfo>();

        public MyAdapter(List<LocationInfo> locations) {
            list = locations;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler relies on the position.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled row views are reused, and only a new row is inflated; the text is always
            // reset, to "" for a null entry, so a reused row never keeps an old country name.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceUtil.getResourceId(RegistByEmailActivity.this, "layout", "location_list_item"), null);

            }
            TextView text = (TextView) convertView.findViewById(ResourceUtil.getResourceId(RegistByEmailActivity.this, "id", "text"));
            LocationInfo location = (LocationInfo) this.getItem(position);
            if (location != null) {
                text.setText(location.getName());

            } else {
                text.setText("");
            }
            return convertView;
        }
    }
}
