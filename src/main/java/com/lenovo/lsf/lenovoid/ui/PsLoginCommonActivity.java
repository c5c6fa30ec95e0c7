/*
 * Shows a login form for an account name and password, in phone or email mode chosen by the
 * intent's "type" extra, and hands the outcome back to the caller through setResult. onCreate
 * reads the intent extras and calls initViews, which narrows the stored history accounts to the
 * mode and wires the suggestion adapter, text watchers, focus listeners and the click handler
 * onClick. Tapping login validates the fields on the UI thread, starts startLoginProcess on a
 * worker thread and shows a progress dialog. The worker calls the auth helper, posts feedback back
 * with runOnUiThread and, when a rid was supplied, also requests an app ticket. Successful paths
 * and some failures end in finishLogin, which packs ret, st and name into the result intent and
 * finishes; other failures leave the form open with an inline error.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.LoginInfo;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.DialogUtil;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.LogUtil;
import com.lenovo.lsf.lenovoid.util.ResourceUtil;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;

import java.util.ArrayList;

/**
 * PS公共登录界面；
 */
public class PsLoginCommonActivity extends Activity implements OnClickListener {
    /**
     * Log tag passed to each LogUtil call in this class.
     */
    private static final String TAG = "lenovoID_login";

    private RelativeLayout passwordLayout;
    private RelativeLayout accountnameLayout;
    private TextView commonError;
    /**
     * Set to true only by showErrorLayout and cleared by hideErrorMessage; the focus listeners
     * read it to decide whether to hide the error text when a field gains focus.
     */
    private boolean isErrorShowing;

    /**
     * Ids accepted by showLoginDialog: this one shows the progress dialog while logging in, and
     * DIALOG_LOGIN_FAILURE shows the network failure dialog.
     */
    private static final int DIALOG_COMMONLOGIN_LOGINING = 5;
    private static final int DIALOG_LOGIN_FAILURE = 1;// 本机错误，提示：无可用网络

    /**
     * Request code for FindPasswordActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int REQUEST_FINDPWD_CODE = 6;
    /**
     * Set to false when the server answers USS-0999 and to true after an app ticket is obtained.
     */
    protected boolean mRequestNewAccount = true;
    private TextView bFindPw;
    private Button bLogin;
    private TextView titleText;
    private ImageView titleBack;
    private CloseSdkReceiver closeSdkReceiver;
    private String mCallAppName = null;
    private String appPackageName;
    private String appSign;

    /**
     * Static, so the one-second double-click window is shared by every instance of this activity
     * and by any caller of isFastDoubleClick.
     */
    private static long lastClickTime;

    /**
     * One ProgressDialog reused for the loading state; showErrorMessage, the network failure case
     * and the USS-0110 case dismiss it, and onDestroy cancels it.
     */
    private Dialog myDialog;
    private AutoCompleteTextView atAccount;
    private EditText edPassword;

    /**
     * Tracks which of the two password input types is active, so each press of bShowPw switches to
     * the other one.
     */
    private boolean showPSW;
    private Button bShowPw;
    /**
     * History accounts, narrowed in initViews to the entries that match the current mode; its
     * length decides whether the drop-down is shown at all.
     */
    private String[] autoStrs;
    /**
     * Adapter over the narrowed history; the email watcher swaps in a suffix adapter while typing,
     * and the focus listener puts this one back when the field is empty.
     */
    private ArrayAdapter<String> adapter;
    private Button bClearAccountName;
    private String username;
    private String password;
    /**
     * Scratch list for the mode filter in initViews; it holds the kept history entries before they
     * are copied back into autoStrs.
     */
    private ArrayList<String> templist = new ArrayList<String>();
    /**
     * When non-null, a successful login also requests an app ticket for this id; when null, the
     * login is cached under "DataCache" and no ticket is requested.
     */
    private String rid;
    private ImageView accountIco;
    private ImageView passwordIco;
    /**
     * Mail domain suffixes from the "emails" array resource, appended to the typed name to build
     * email suggestions.
     */
    private String[] mailends;
    /**
     * Compared with "phone" ignoring case; any other value, null included, selects email mode.
     */
    private String createType;// 注册方式 email phone
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars are requested only from API level 19 upward.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
        AnalyticsHelper.initTracker(this);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getId(this, "layout", "activity_ps_login_common"));
        // The extras are read before initViews because it branches on createType and the email
        // watcher reads mailends.
        Intent itIntent = getIntent();
        rid = itIntent.getStringExtra("rid");
        createType = itIntent.getStringExtra("type");
        mCallAppName = itIntent.getStringExtra("CallPackageName");
        appPackageName = itIntent.getStringExtra("appPackageName");
        appSign = itIntent.getStringExtra("appSign");
        mailends = getResources().getStringArray(ResourceUtil.getIdentifier(this, "array", "emails"));
        initViews();

    }

    /**
     * Looks up the views and attaches this activity as click listener, then configures the account
     * field for the mode: title, icon, hint, input rules, the history subset and a text watcher.
     * The shared adapter and the focus listeners are set up after the mode branch, so they see the
     * already narrowed autoStrs.
     */
    private void initViews() {

        titleText = (TextView) findViewById(ResourceUtil.getId(this, "id", "common_title_text"));
        titleBack = (ImageView) findViewById(ResourceUtil.getId(this, "id", "common_title_back"));
        titleText.setOnClickListener(this);
        titleBack.setOnClickListener(this);

        // Full history from the account store; the mode branch below narrows it.
        autoStrs = AccountStore.getInstance().getHistoryAccounts(this);
        // Created here so showErrorMessage can dismiss it even before any login has started.
        myDialog = new ProgressDialog(this);
        bShowPw = (Button) findViewById(ResourceUtil.getId(this, "id", "b_showPW"));
        bShowPw.setOnClickListener(this);
        edPassword = (EditText) findViewById(ResourceUtil.getId(this, "id", "et_password"));
        edPassword.setTypeface(Typeface.SANS_SERIF);
        commonError = (TextView) findViewById(ResourceUtil.getId(this, "id", "tv_commonError"));
        accountnameLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "id", "re_accountname"));
        passwordLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "id", "re_password"));
        atAccount = (AutoCompleteTextView) findViewById(ResourceUtil.getId(this, "id", "at_account"));
        accountIco = (ImageView) findViewById(ResourceUtil.getId(this, "id", "iv_account_ico"));
        passwordIco = (ImageView) findViewById(ResourceUtil.getId(this, "id", "iv_password_ico"));
        bFindPw = (TextView) findViewById(ResourceUtil.getId(this, "id", "b_findPW"));
        bFindPw.setOnClickListener(this);
        bClearAccountName = (Button) findViewById(ResourceUtil.getId(this, "id", "b_clearAccountName"));
        bClearAccountName.setOnClickListener(this);

        bLogin = (Button) findViewById(ResourceUtil.getId(this, "id", "b_login"));
        bLogin.setOnClickListener(this);

        if ("phone".equalsIgnoreCase(createType)) {
            titleText.setText(ResourceUtil.getId(this, "string", "login_common_phonelogin"));
            accountIco.setImageResource(ResourceUtil.getId(this, "drawable", "text_field_icon_accountname_phone"));
            atAccount.setHint(ResourceUtil.getId(this, "string", "login_common_et_hint_phone"));
            atAccount.setInputType(InputType.TYPE_CLASS_PHONE);
            for (String s : autoStrs) {
                if (!s.contains("@")) {
                    templist.add(s);
                }
            }
            // Copies the kept entries back into autoStrs; a history with no matching entry gives
            // an empty array, which the click and focus listeners check before opening the
            // drop-down.
            Object[] otemp = templist.toArray();
            autoStrs = new String[otemp.length];
            for (int i = 0; i < otemp.length; i++) {
                autoStrs[i] = (String) otemp[i];
            }
            atAccount.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is visible only while the field holds text.
                    if (!"".equalsIgnoreCase(s.toString())) {
                        bClearAccountName.setVisibility(View.VISIBLE);
                    } else {
                        bClearAccountName.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // DigitsKeyListener with sign false and decimal true accepts digits and a decimal
            // point but no sign character.
            atAccount.setKeyListener(new DigitsKeyListener(false, true));

        } else {
            // Email mode keeps only history entries that contain "@".
            titleText.setText(ResourceUtil.getId(this, "string", "login_common_emaillogin"));
            accountIco.setImageResource(ResourceUtil.getId(this, "drawable", "text_field_icon_accountname_email"));
            atAccount.setHint(ResourceUtil.getId(this, "string", "login_common_et_hint_email"));

            for (String s : autoStrs) {
                if (s.contains("@")) {
                    templist.add(s);
                }
            }
            Object[] otemp = templist.toArray();
            autoStrs = new String[otemp.length];
            for (int i = 0; i < otemp.length; i++) {
                autoStrs[i] = (String) otemp[i];
            }
            atAccount.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same clear-button rule as in phone mode, followed by rebuilding the
                    // suggestions on every change.
                    if (!"".equalsIgnoreCase(s.toString())) {
                        bClearAccountName.setVisibility(View.VISIBLE);
                    } else {
                        bClearAccountName.setVisibility(View.INVISIBLE);
                    }
                    // 用户名加上各邮箱后缀作为联想数据
                    String name = s.toString();
                    // Everything from the first "@" on is dropped, so typing "abc@ex" gives the
                    // name "abc".
                    if (name.contains("@")) {
                        name = name.substring(0, name.indexOf("@"));
                    }
                    // Slot 0 holds the bare name and slot i holds the name plus mailends[i-1];
                    // with three suffixes the array has four entries, e.g. "abc" and then "abc"
                    // with each suffix in resource order.
                    String[] autoStrs2 = new String[mailends.length + 1];
                    for (int i = 1; i < autoStrs2.length; i++) {
                        autoStrs2[i] = name + mailends[i - 1];
                    }
                    autoStrs2[0] = name;
                    // This local adapter shadows the field of the same name; when the name is
                    // empty, as for the text "@x", the history adapter is put back instead.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(PsLoginCommonActivity.this,
                            ResourceUtil.getId(PsLoginCommonActivity.this, "layout",
                                    "autocomplete_item"), autoStrs2);
                    if (name.equalsIgnoreCase("")) {
                        atAccount.setAdapter(PsLoginCommonActivity.this.adapter);
                    } else {
                        atAccount.setAdapter(adapter);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Runs after the mode branch, so when isSelfPackage is true the generic login title
        // replaces the phone or email title.
        if (AppUtils.isSelfPackage(this)) {
            titleText.setText(ResourceUtil.getId(this, "string", "login"));
        }

        // Built from the narrowed autoStrs, so it lists only history entries of the current mode.
        adapter = new ArrayAdapter<String>(this,
                ResourceUtil.getId(this, "layout", "autocomplete_item"),
                autoStrs);
        atAccount.setAdapter(adapter);
        atAccount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the field hides the error and opens the history only when at least one
                // entry exists.
                if (autoStrs.length > 0) {
                    hideErrorMessage();
                    atAccount.showDropDown();
                }
            }
        });

        atAccount.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // "".endsWith(text) is true only for empty text, so this branch handles focus on
                // an empty field and restores the history adapter that the email watcher may have
                // replaced.
                if (hasFocus && "".endsWith(atAccount.getText().toString())) {
                    atAccount.setAdapter(adapter);
                    if (autoStrs.length > 0) {
                        atAccount.showDropDown();
                    }
                    accountnameLayout.setBackgroundResource(ResourceUtil.getId(PsLoginCommonActivity.this, "drawable",
                            "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else if (hasFocus) {
                    if (autoStrs.length > 0) {
                        atAccount.showDropDown();
                    }
                    accountnameLayout.setBackgroundResource(ResourceUtil.getId(PsLoginCommonActivity.this, "drawable",
                            "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else {
                    // On losing focus the normal background and mode icon replace any error look
                    // set by showErrorLayout.
                    accountnameLayout.setBackgroundResource(ResourceUtil.getId(PsLoginCommonActivity.this, "drawable",
                            "edite_background"));
                    if ("phone".equalsIgnoreCase(createType)) {
                        accountIco.setImageResource(ResourceUtil.getId(PsLoginCommonActivity.this, "drawable",
                                "text_field_icon_accountname_phone"));
                    } else {
                        accountIco.setImageResource(ResourceUtil.getId(PsLoginCommonActivity.this, "drawable",
                                "text_field_icon_accountname_email"));
                    }
                }
            }
        });

        edPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus swaps any error background for the focus one and hides the
                // message; losing focus restores the normal background and password icon.
                if (hasFocus) {
                    passwordLayout.setBackgroundResource(ResourceUtil.getId(PsLoginCommonActivity.this, "drawable",
                            "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else {
                    passwordLayout.setBackgroundResource(ResourceUtil.getId(PsLoginCommonActivity.this, "drawable",
                            "edite_background"));
                    passwordIco.setImageResource(ResourceUtil.getId(PsLoginCommonActivity.this, "drawable",
                            "text_field_icon_password"));
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any error left over from before the activity paused is hidden on return.
        hideErrorMessage();
        // The null check keeps the receiver to one registration per instance although onResume
        // runs on every return; onDestroy unregisters it.
        if (closeSdkReceiver == null) {
            closeSdkReceiver = new CloseSdkReceiver(PsLoginCommonActivity.this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, filter);
        }

    }

    /**
     * Cancels the progress dialog and unregisters the receiver before the superclass teardown
     * runs.
     */
    protected void onDestroy() {
        if (myDialog != null) {
            myDialog.cancel();
        }
        if (closeSdkReceiver != null) {
            unregisterReceiver(closeSdkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view id with ids looked up by name; an id matching
        // none of them does nothing.
        int index = v.getId();
        // The title text and the back arrow both act as the back key, which finishes without a
        // result set here.
        if (index == ResourceUtil.getId(this, "id", "common_title_text")
                || (index == ResourceUtil.getId(this, "id", "common_title_back"))) {
            onBackPressed();
        } else if (index == ResourceUtil.getId(this, "id", "b_showPW")) {
            if (showPSW) {
                edPassword.setInputType(0x00000081);
                bShowPw.setBackgroundResource(ResourceUtil.getId(this, "drawable", "password_visible_icon"));
                showPSW = false;
            } else {
                edPassword.setInputType(0x00000090);
                bShowPw.setBackgroundResource(ResourceUtil.getId(this, "drawable", "password_invisible_icon"));
                showPSW = true;
            }
            // Moves the cursor to the end of the password after the input type switch.
            edPassword.setSelection(edPassword.getText().length());
        } else if (index == ResourceUtil.getId(this, "id", "b_clearAccountName")) {
            atAccount.setText("");
        } else if (index == ResourceUtil.getId(this, "id", "b_findPW")) {
            // Blocks a second FindPasswordActivity start within one second of the last accepted
            // click.
            if (!isFastDoubleClick()) {
                Intent findpasswrodIntent = new Intent(this, FindPasswordActivity.class);
                // The typed account, rid and appPackageName are forwarded; the answer comes back
                // through onActivityResult with REQUEST_FINDPWD_CODE.
                findpasswrodIntent.putExtra("current_account", atAccount.getText().toString());
                findpasswrodIntent.putExtra("rid", rid);
                findpasswrodIntent.putExtra("appPackageName", appPackageName);
                startActivityForResult(findpasswrodIntent, REQUEST_FINDPWD_CODE);
            }
        } else if (index == ResourceUtil.getId(this, "id", "b_login")) {
            // Blocks a second login within 1000 ms of the last accepted click.
            if (!isFastDoubleClick()) {
                hideErrorMessage();
                // The username is trimmed but the password is taken as typed, so spaces count
                // toward the length check below.
                username = atAccount.getText().toString().trim();
                password = edPassword.getText().toString();

                // Checks run in order and stop at the first failure: empty name, invalid account,
                // empty password, password length, then account shape; each failure shows a
                // message, focuses the field and marks it through showErrorLayout.
                if (username.length() == 0) {
                    showErrorMessage(
                            ResourceUtil.getId(PsLoginCommonActivity.this, "string", "lenovouser_login_error5"),
                            false);
                    atAccount.requestFocus();
                    showErrorLayout(true);
                } else if (!InputValidator.isValidAccount(username)) {
                    showErrorMessage(
                            ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                    "lenovouser_register_error1"), false);
                    atAccount.requestFocus();
                    showErrorLayout(true);
                } else if (password.length() == 0) {
                    showErrorMessage(
                            ResourceUtil.getId(PsLoginCommonActivity.this, "string", "lenovouser_login_error4"),
                            false);
                    edPassword.requestFocus();
                    showErrorLayout(false);
                } else if (password.length() < 4 || password.length() > 20) {
                    showErrorMessage(
                            ResourceUtil.getId(this, "string", "lenovouser_register_error3"),
                            false);
                    edPassword.requestFocus();
                    showErrorLayout(false);
                } else if (username.contains("@") || username.length() == 11) {
                    if ("phone".equalsIgnoreCase(createType)) {
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                "clk_login_n_phone", null, 0);
                    } else {
                        if (!username.contains("@")) {
                            showErrorMessage(ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                    "lenovouser_login_error7"), false);
                            atAccount.requestFocus();
                            showErrorLayout(true);
                            return;
                        }
                        AnalyticsTracker.getInstance().trackEvent("lenovoid_login",
                                "clk_login_n_email", null, 0);
                    }
                    // The worker starts before the dialog is shown, but its error handlers are
                    // posted with runOnUiThread and queue behind this click handler, so they
                    // dismiss a dialog that is already up.
                    startLoginProcess(false);
                    showLoginDialog(DIALOG_COMMONLOGIN_LOGINING);
                } else {
                    showErrorMessage(ResourceUtil.getId(this, "string", "lenovouser_login_error7"), false);
                    atAccount.requestFocus();
                    showErrorLayout(true);
                }

            }
        }
    }

    /**
     * Shows the text of the given string resource and dismisses the progress dialog, so each
     * validation or server error also ends the loading state; it does not set isErrorShowing,
     * which showErrorLayout does.
     */
    private void showErrorMessage(int id, boolean ispopup) {
        commonError.setText(id);
        commonError.setVisibility(View.VISIBLE);
        myDialog.dismiss();
    }

    /**
     * INVISIBLE rather than GONE keeps the error line's space in the layout; field backgrounds are
     * left as they are and are reset by the focus listeners.
     */
    private void hideErrorMessage() {
        commonError.setVisibility(View.INVISIBLE);
        isErrorShowing = false;
    }

    /**
     * Handles only the two dialog ids; any other id does nothing.
     */
    public void showLoginDialog(int id) {
        switch (id) {
            case DIALOG_LOGIN_FAILURE:
                // The progress dialog is closed first, then a one-button network failure dialog is
                // shown through DialogUtil.
                myDialog.dismiss();
                DialogUtil.showDialog(this, null,
                        ResourceUtil.getId(this, "string", "lenovouser_login_networkfailure"),
                        null, -1,
                        ResourceUtil.getId(this, "string", "lenovouser_btn_ok"), true, null);
                break;
            case DIALOG_COMMONLOGIN_LOGINING:
                DialogUtil.showLoadingDialog(this, myDialog,
                        getString(ResourceUtil.getId(this, "string", "login_common_logining")));
                break;
        }
    }

    /**
     * Runs the login on a new thread because NormalSingleUserAuthHelper.login returns its
     * LoginInfo directly and so blocks until it has an answer. It reads username, password, rid,
     * mCallAppName, appPackageName and appSign, which were set on the UI thread before the start,
     * and posts UI changes with runOnUiThread.
     */
    private void startLoginProcess(final boolean ispopup) {
        new Thread() {
            // Set when the thread starts; the login time and the ticket time are both measured
            // from it.
            long startLoginTime;

            public void run() {
                startLoginTime = System.currentTimeMillis();
                LoginInfo resultinfo = NormalSingleUserAuthHelper.login(PsLoginCommonActivity.this, username, password,
                        true, ispopup, rid);
                final String data = resultinfo.getResultData();
                // A result whose first three characters are "USS", ignoring case, is handled as an
                // error code; any other result counts as a successful login.
                if (data.substring(0, 3).equalsIgnoreCase("USS")) {
                    // Analytics are tagged email or phone by InputValidator.isEmail on the
                    // username, not by the screen mode.
                    AnalyticsHelper.trackMessage("lenovoid_login", InputValidator.isEmail(username)
                            ? "clk_login_n_email_r_f" : "clk_login_n_phone_r_f", username);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each known code maps to its own string resource; 0100 and 0103 mark
                            // the account field, 0101 marks the password field, and 0151, 0111 and
                            // 0105 only show the text.
                            if (data.equalsIgnoreCase("USS-0100")) {

                                showErrorMessage(
                                        ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                                "lenovouser_login_error7"),
                                        ispopup);
                                atAccount.requestFocus();
                                showErrorLayout(true);

                            } else if (data.equalsIgnoreCase("USS-0101")) {

                                // For 0101 the message depends on region and language: when not in
                                // the overseas region and the language is "zh-CN",
                                // login_password_error is used, otherwise lenovouser_login_error2.
                                String lang = DeviceInfo.getLanguage(PsLoginCommonActivity.this);
                                if (!AccountHelper.isOverseasRegion(PsLoginCommonActivity.this) &&
                                        lang.equalsIgnoreCase("zh-CN")) {
                                    showErrorMessage(ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                            "login_password_error"), ispopup);
                                } else {
                                    showErrorMessage(ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                            "lenovouser_login_error2"),
                                            ispopup);
                                }
                                edPassword.requestFocus();
                                showErrorLayout(false);

                            } else if (data.equalsIgnoreCase("USS-0103")) {

                                showErrorMessage(
                                        ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                                "lenovouser_login_error1"),
                                        ispopup);
                                atAccount.requestFocus();
                                showErrorLayout(true);

                            } else if (data.equalsIgnoreCase("USS-0151")) {

                                showErrorMessage(
                                        ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                                "lenovouser_login_error6"),
                                        ispopup);

                            } else if (data.equalsIgnoreCase("USS-0111")) {

                                showErrorMessage(
                                        ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                                "lenovouser_login_error8"),
                                        ispopup);

                            } else if (data.equalsIgnoreCase("USS-0105")) {

                                showErrorMessage(
                                        ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                                "lenovouser_login_error3"),
                                        ispopup);

                            } else if (data.equalsIgnoreCase("USS-0110")) {
                                // For 0110 the progress dialog is closed and a toast is shown
                                // instead of the inline error.
                                myDialog.dismiss();

                                Toast.makeText(
                                        PsLoginCommonActivity.this,
                                        PsLoginCommonActivity.this.getResources().getString(
                                                ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                                        "lenovouser_onekey_imeiinvalid")),
                                        Toast.LENGTH_SHORT).show();

                            } else if (data.equalsIgnoreCase("USS-0999")) {

                                // 0999 ends the screen like a success: it toasts psauthen_text20
                                // and finishes with ret true and the code itself as st.
                                mRequestNewAccount = false;
                                Toast.makeText(
                                        PsLoginCommonActivity.this,
                                        PsLoginCommonActivity.this.getResources().getString(
                                                ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                                        "psauthen_text20")),
                                        Toast.LENGTH_SHORT).show();
                                finishLogin(true, data);

                            } else {
                                // Any other USS code falls back to the network failure dialog; an
                                // exception from showing it is only logged.
                                try {
                                    showLoginDialog(DIALOG_LOGIN_FAILURE);
                                } catch (Exception e) {
                                    LogUtil.debug(TAG, e.toString());
                                }

                            }
                        }
                    });
                } else {
                    LogUtil.info(TAG, "Login success !");
                    // Elapsed login time, reported to analytics in whole seconds, e.g. 2750 ms is
                    // sent as 2.
                    long loginTime = (System.currentTimeMillis() - startLoginTime);
                    LogUtil.debug(TAG, "loginTime:" + loginTime);
                    AnalyticsHelper.trackMessage("lenovoid_login", InputValidator.isEmail(username)
                            ? "clk_login_n_email_r_s" : "clk_login_n_phone_r_s", username);
                    AnalyticsHelper.trackEvent("lenovoid_login", InputValidator.isEmail(username)
                                    ? "clk_login_n_email_s_time" : "clk_login_n_phone_s_time", username,
                            (int) (loginTime / 1000), new ParamMap());
                    if (rid != null) {
                        // The username is saved before the ticket request, so it is stored even
                        // when the ticket fails.
                        AccountStore.getInstance().saveLoginInfo(PsLoginCommonActivity.this, "UserName", username);
                        // Passes the username returned in the LoginInfo rather than the typed one.
                        String st = NormalSingleUserAuthHelper.getAppTicket(PsLoginCommonActivity.this, rid,
                                resultinfo.getUsername(), mCallAppName, appPackageName, appSign);
                        // Ticket results follow the same USS prefix rule as the login result.
                        if (st.substring(0, 3).equalsIgnoreCase("USS")) {
                            AnalyticsHelper.trackMessage("lenovoid_login", InputValidator.isEmail(username)
                                    ? "clk_login_n_email_s_st_r_f" : "clk_login_n_phone_s_st_r_f", username);
                            // USS-0701 ends with ret true and the code as st.
                            if (st.startsWith("USS-0701")) {
                                finishLogin(true, st);
                            } else {
                                // USS-0195 finishes without a toast; other codes toast the
                                // ErrorManager text for the code after its first five characters,
                                // e.g. "USS-0123" is looked up as "123".
                                if (!st.equalsIgnoreCase("USS-0195")) {
                                    final String mErrorString = ErrorManager.getInstance().getErrorString(
                                            PsLoginCommonActivity.this,
                                            st.substring(5));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(getApplicationContext(),
                                                    mErrorString, Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    });
                                }
                                // Ends with ret false and the ticket error code as st.
                                finishLogin(false, st);
                            }
                        } else {
                            // Measured from the login start, so it covers the login call as well
                            // as the ticket request.
                            long stTime = System.currentTimeMillis() - startLoginTime;
                            LogUtil.debug(TAG, "stTime:" + stTime);
                            AnalyticsHelper.trackEvent("lenovoid_login", InputValidator.isEmail(username)
                                            ? "clk_login_n_email_s_st_s_time" : "clk_login_n_phone_s_st_s_time",
                                    username,
                                    (int) (stTime / 1000),
                                    new ParamMap());
                            AnalyticsHelper.trackMessage("lenovoid_login", InputValidator.isEmail(username)
                                    ? "clk_login_n_email_s_st_r_s" : "clk_login_n_phone_s_st_r_s", username);
                            // Saves under "LenovoUser" together with the account found by name;
                            // the path without a rid below saves under "DataCache" with a null
                            // account.
                            AccountStore.getInstance().saveUserData(PsLoginCommonActivity.this, "LenovoUser",
                                    "UserName", username,
                                    UserAuthHelper.getAccountByName(PsLoginCommonActivity.this, username));
                            mRequestNewAccount = true;
                            // 登录成功
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hides the soft keyboard from the focused view, if there is
                                    // one, before the success toast.
                                    View view = getCurrentFocus();
                                    if (view != null) {
                                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.hideSoftInputFromWindow(
                                                view.getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                    }

                                    Toast toast = Toast.makeText(
                                            getApplicationContext(),
                                            getString(ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                                    "login_common_loginsuccess_toast")),
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            });
                            // Returns ret true with the ticket as st.
                            finishLogin(true, st);

                        }
                    } else {
                        // Without a rid no ticket is requested, and the result carries ret true
                        // and a null st.
                        AccountStore.getInstance().saveUserData(PsLoginCommonActivity.this, "DataCache", "UserName",
                                username,
                                null);
                        // 登录成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View view = getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                Toast toast = Toast.makeText(
                                        getApplicationContext(),
                                        getString(ResourceUtil.getId(PsLoginCommonActivity.this, "string",
                                                "login_common_loginsuccess_toast")),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                        finishLogin(true, null);
                        finish();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug(TAG, "requestCode = " + requestCode + ",resultCode = " + resultCode
                + ",data = " + data);
        // A RESULT_OK answer from password recovery only puts the returned username into the
        // account field; the user still has to log in.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FINDPWD_CODE: {
                    String localusername = data.getStringExtra("username");
                    atAccount.setText(localusername);

                }
                    break;
            }
        } else if (requestCode == REQUEST_FINDPWD_CODE && resultCode == 8) {
            String st = data.getStringExtra("st");
            LogUtil.debug(TAG, "st = " + st);
            finishLogin(true, st);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The result code is always RESULT_OK; success or failure is carried in the boolean "ret"
     * extra, together with "st" and the current username as "name".
     */
    private void finishLogin(boolean b, String st) {
        Intent i = new Intent();
        i.putExtra("ret", b);
        i.putExtra("st", st);
        i.putExtra("name", username);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Sets isErrorShowing and paints the error background and icon on the account field when true,
     * or on the password field when false; the focus listeners replace this look again.
     */
    private void showErrorLayout(boolean accountname) {
        isErrorShowing = true;
        if (accountname) {
            accountnameLayout.setBackgroundResource(ResourceUtil.getId(this, "drawable", "edite_background_error"));
            if ("phone".equalsIgnoreCase(createType)) {
                accountIco.setImageResource(ResourceUtil.getId(this, "drawable", "text_field_icon_accountname_phone_error"));
            } else {
                accountIco.setImageResource(ResourceUtil.getId(this, "drawable", "text_field_icon_accountname_email_error"));
            }
        } else {
            passwordLayout.setBackgroundResource(ResourceUtil.getId(this, "drawable", "edite_background_error"));
            passwordIco.setImageResource(ResourceUtil.getId(this, "drawable", "text_field_icon_password_error"));
        }
    }

    /**
     * 判断用户重复点击的间隔
     * 
     * @return 重复点击返回true，无重复返回false
     */
    public static boolean isFastDoubleClick() {
        // Example: an accepted click at 5000 ms stores 5000; a click at 5600 is 600 ms later and
        // returns true without updating; one at 6100 is 1100 ms later, returns false and stores
        // 6100.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
