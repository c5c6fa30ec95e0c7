/*
 * Links a third-party OAuth account, whose tokens and profile arrive as intent extras, to an
 * account on the server. There are two ways to supply the account: typed credentials, or a one-key
 * path that verifies the phone by SMS. onCreate reads the extras, initDisplayMode picks one of
 * four layouts, and initViews builds the screen for that layout. Pressing OK either validates the
 * typed input and calls startBinding, or starts startOneKeyAccountBindingProgress. That path sends
 * an SMS, polls the server once a second, and passes the polled credentials through MyHandler back
 * to startBinding(true). startBinding calls bindThirdPartyAccount on a worker thread and turns the
 * reply into an error message, or into RESULT_OK with the username and optional ticket. Worker
 * threads and the UI thread share the credential fields, the progress dialog and the volatile
 * flags mDeadFlag, isTimeout and cancle.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.util.AccountOperation;
import com.lenovo.lsf.lenovoid.util.DialogUtil;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.util.TelephonyUtils;
import com.lenovo.lsf.lenovoid.util.OneKeyInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class AccountBindingActivity extends Activity implements
        View.OnClickListener {
    private static final String TAG = "AccountBindingActivity";
    /**
     * Message codes handled by MyHandler. MSG_TIMEOUT is posted 90 seconds after the verification
     * SMS is sent. MSG_STARTBINDING carries the polled username and password back to the UI
     * thread.
     */
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_STARTBINDING = 2;

    /**
     * Layout modes chosen by initDisplayMode. displayMode decides which rows initViews shows and
     * which fields onClick reads the credentials from.
     */
    private static final int DISPLAY_ONEKEY_MODE = 1;
    private static final int DISPLAY_IS_LENOOVOID_MODE = 2;
    private static final int DISPLAY_NOT_LENOOVOID_MODE = 3;
    private static final int DISPLAY_NO_USERNAME_MODE = 4;

    private LinearLayout mAccountLinearLayout;
    private TextView mError;
    private LinearLayout mErrorLinearLayout;
    private AutoCompleteTextView mAccountEdit;
    private EditText mPasswordEdit;
    private ArrayAdapter<String> adapter;
    private TextView mBinging_account_description;
    private TextView mBinging_account_input_description;
    private TextView mBindingForgetpwd;
    private RelativeLayout accountnameLayout;
    private RelativeLayout passwordLayout;
    private ImageView accountIco;
    private ImageView passwordIco;
    private boolean isErrorShowing;

    private Button bShowPsw;
    private Button bClearAccount;

    private TextView mBinging_account_name;
    private TextView mBindingAnother;
    private LinearLayout mBindingAnotherLayout;
    private LinearLayout mAccountInputLinearLayout;
    private ImageView titleBack;
    private TextView titleText;
    private String[] autoStrs;
    private String[] mailends;
    private ImageView mPhoto;
    private String username;
    private TextView accountBindingWelcome;

    private String appkey;
    private String accesstoken;
    private String refreshtoken;
    private String oauthversion;
    private String screenname;
    private String thirdName;
    private String thirdDes;
    private String revealScreenname;

    /**
     * Intent extra. With a username present, the value "0" selects DISPLAY_NOT_LENOOVOID_MODE; any
     * other value, or null, selects DISPLAY_IS_LENOOVOID_MODE.
     */
    private String existed;
    /**
     * When non-null, a successful bind is followed by getAppTicket, and the ticket is returned in
     * the st extra.
     */
    private String rid = null;
    private String password;
    private String profileimageurl;
    /**
     * Flags read by worker threads. mDeadFlag is set in onDestroy so that late results skip UI
     * work. isTimeout is set by doTimeOut to end the polling loop.
     */
    private volatile boolean mDeadFlag = false;
    private volatile boolean isTimeout = false;
    /**
     * Written by the polling thread from the fourth reply field. When it is false, a successful
     * bind saves the one-key password through AccountStore.
     */
    private boolean isPasswordSet = true;
    private MyHandler myHandler;
    private SmsReceiver receiver;
    private boolean ssoLogin = false;
    private boolean showPSW = false;
    private boolean isBindAnother = false;
    private String appPackageName;
    private String appSign;
    private ProgressDialog progressDialog = null;
    /**
     * Holds the mode that was active before the binding_another form opened, so onBackPressed can
     * restore it. Stays -1 until that form is used.
     */
    private int PreDisplayMode = -1;
    private int displayMode = -1;
    /**
     * Static, so every instance of this activity shares the same 500 ms double-click window.
     */
    private static long lastClickTime;
    /**
     * Set by the dialog cancel button, by a new OK press in one-key mode and by onDestroy. The
     * polling loop checks it before each one-second sleep.
     */
    private volatile boolean cancle = false;
    private OneKeyInfo oneKeyInfo;
    /**
     * Each start of a worker interrupts the previous thread of the same kind, and onDestroy
     * interrupts both.
     */
    private Thread loginThread = null;
    private Thread bindingThread = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and above, the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The platform requires requestWindowFeature before setContentView, otherwise it throws.
        // The layout provides its own title row with a back image.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLookup.getPrefixedResId(this, "layout",
                "account_binding"));

        // Every value comes from the launching intent and may be null. The username is taken from
        // the email extra, and together with sso, existed and the IMEI check it decides the
        // display mode.
        Intent intent = getIntent();
        this.appkey = intent.getStringExtra("appkey");
        this.accesstoken = intent.getStringExtra("accesstoken");
        this.refreshtoken = intent.getStringExtra("refreshtoken");
        this.oauthversion = intent.getStringExtra("oauthversion");
        this.screenname = intent.getStringExtra("screenname");
        this.username = intent.getStringExtra("email");
        this.thirdName = intent.getStringExtra("name");
        this.thirdDes = intent.getStringExtra("thirddesc");
        this.existed = intent.getStringExtra("existed");
        this.profileimageurl = intent.getStringExtra("profileimageurl");
        this.revealScreenname = intent.getStringExtra("reveal_ScreenName");
        this.ssoLogin = intent.getBooleanExtra("sso", false);
        this.rid = intent.getStringExtra("rid");
        this.appPackageName = intent.getStringExtra("appPackageName");
        this.appSign = intent.getStringExtra("appSign");
        myHandler = new MyHandler(this);

        // initViews reads displayMode, so the mode has to be chosen first. mailends must be loaded
        // before the account text watcher builds suggestions from it.
        initDisplayMode();
        mailends = getResources().getStringArray(
                ResourceLookup.getResId(this, "array", "emails"));
        initViews();
        //初始化完成后若有头像则异步获取
        if (this.profileimageurl != null) {
            // The avatar is downloaded off the UI thread. It runs after initViews so that mPhoto
            // exists when onPostExecute sets the bitmap.
            new GetPhotoTask().execute(this.profileimageurl);
        }
        hideErrorMessage();
    }

    private void initDisplayMode() {
        if (ssoLogin) {
            if (username == null) {
                if (TelephonyUtils.hasImei(this)) {
                    displayMode = DISPLAY_ONEKEY_MODE;
                } else {
                    displayMode = DISPLAY_NO_USERNAME_MODE;
                }
            } else {
                if (existed != null && existed.equals("0")) {
                    displayMode = DISPLAY_NOT_LENOOVOID_MODE;
                } else {
                    displayMode = DISPLAY_IS_LENOOVOID_MODE;
                }
            }
        } else {
            if (TelephonyUtils.hasImei(this)) {
                displayMode = DISPLAY_ONEKEY_MODE;
            } else {
                if (username == null) {
                    displayMode = DISPLAY_NO_USERNAME_MODE;
                } else {
                    if (existed != null && existed.equals("0")) {
                        displayMode = DISPLAY_NOT_LENOOVOID_MODE;
                    } else {
                        displayMode = DISPLAY_IS_LENOOVOID_MODE;
                    }
                }
            }
        }
    }

    /**
     * Opens the URL and decodes the stream on the calling thread, closing the stream in finally
     * once it has been opened. Any exception, such as a malformed URL or a network error, is
     * swallowed and yields null. Data that cannot be decoded also leaves null.
     */
    private static Bitmap getImage(String imageUrl) {
        Bitmap mBitmap = null;
        try {
            URL url = new URL(imageUrl);
            InputStream in = url.openStream();
            try {
                mBitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception ignore) {
        }
        return mBitmap;
    }

    /**
     * Calls getImage in the background. It only replaces the avatar when a bitmap came back, so a
     * failed download keeps whatever drawable initViews set.
     */
    private class GetPhotoTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            return getImage(url);
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            if (result != null)
                mPhoto.setImageBitmap(result);
        }

    }

    /**
     * Every view is found by a prefixed resource name. Visibility and texts are then set according
     * to displayMode before the listeners are attached. autoStrs holds the saved history accounts
     * used by the default drop-down.
     */
    private void initViews() {
        titleText = (TextView) findViewById(ResourceLookup.getPrefixedResId(
                this, "id", "accountbinding_title_text"));
        titleBack = (ImageView) findViewById(ResourceLookup.getPrefixedResId(
                this, "id", "accountbinding_title_back"));

        titleText.setOnClickListener(this);
        titleBack.setOnClickListener(this);

        autoStrs = AccountStore.getInstance().getHistoryAccounts(this);
        mAccountLinearLayout = (LinearLayout) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "account_binding_layout"));
        mAccountInputLinearLayout = (LinearLayout) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "account_binging_input_layout"));
        mBindingAnotherLayout = (LinearLayout) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "binding_another_layout"));
        mBindingAnotherLayout.setOnClickListener(this);
        accountBindingWelcome = (TextView) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "binding_welcome"));
        mBinging_account_name = (TextView) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "binging_account_name"));
        mBinging_account_description = (TextView) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "account_binding_description"));
        mBinging_account_input_description = (TextView) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "account_binding_input_textview"));
        mBindingAnother = (TextView) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "binding_another"));
        mBindingAnother.setOnClickListener(this);

        mBindingForgetpwd = (TextView) this
                .findViewById(ResourceLookup.getPrefixedResId(
                        this, "id", "binding_text_forgetpwd"));
        mBindingForgetpwd.setOnClickListener(this);

        mAccountEdit = (AutoCompleteTextView) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "account_binging_edit_account"));
        mPasswordEdit = (EditText) this
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "account_binging_edit_password"));
        mPasswordEdit.setTypeface(Typeface.SANS_SERIF);
        // Shows reveal_ScreenName when it is present and falls back to screenname. Focus is given
        // to this text view instead of an edit field.
        accountBindingWelcome
                .setText(revealScreenname == null ? screenname : revealScreenname);

        accountBindingWelcome.requestFocus();
        mPhoto = (ImageView) this.findViewById(ResourceLookup
                .getPrefixedResId(this, "id", "photo"));

        bShowPsw = (Button) findViewById(ResourceLookup.getPrefixedResId(this,
                "id", "b_account_bindingshowPW"));
        bShowPsw.setOnClickListener(this);

        bClearAccount = (Button) findViewById(ResourceLookup
                .getPrefixedResId(this, "id", "b_account_bindingclearAccountName"));
        bClearAccount.setOnClickListener(this);

        accountnameLayout = (RelativeLayout) findViewById(ResourceLookup
                .getPrefixedResId(this, "id", "re_binding_accountname"));
        passwordLayout = (RelativeLayout) findViewById(ResourceLookup
                .getPrefixedResId(this, "id", "re_binding_password"));
        accountIco = (ImageView) findViewById(ResourceLookup
                .getPrefixedResId(this, "id", "account_binging_account"));
        passwordIco = (ImageView) findViewById(ResourceLookup
                .getPrefixedResId(this, "id", "account_binging_password"));

        // One-key mode shows the fixed account row with a phone-number label and the bind-another
        // link. It hides the input form and makes forgot-password INVISIBLE, which keeps its
        // space. It chooses the qq name and photo when thirdName is "qqsns", and the sina ones
        // otherwise.
        if (displayMode == DISPLAY_ONEKEY_MODE) {
            mBindingAnotherLayout.setVisibility(View.VISIBLE);
            mAccountLinearLayout.setVisibility(View.VISIBLE);
            mAccountInputLinearLayout.setVisibility(View.GONE);
            mBindingForgetpwd.setVisibility(View.INVISIBLE);
            mBinging_account_name.setText(ResourceLookup.getPrefixedResId(this,
                    "string", "binding_account_phone_num"));
            String tn;
            if (this.thirdName != null && this.thirdName.equals("qqsns")) {
                tn = getString(ResourceLookup.getPrefixedResId(this, "string",
                        "binding_account_name_qq"));
                mPhoto.setImageResource(ResourceLookup.getPrefixedResId(this,
                        "drawable", "photo_qq"));

            } else {
                tn = getString(ResourceLookup.getPrefixedResId(this, "string",
                        "binding_account_name_sina"));
                mPhoto.setImageResource(ResourceLookup.getPrefixedResId(this,
                        "drawable", "photo_sina"));
            }
            mBinging_account_description.setText(getResources().getString(
                    ResourceLookup.getPrefixedResId(this, "string",
                            "account_binding_description"), tn));

        }

        // The three credential modes share the description text. NOT mode shows the given username
        // as a fixed row, IS mode prefills the editable account field, and NO_USERNAME mode shows
        // the empty form. The avatar here comes only from GetPhotoTask.
        if (displayMode == DISPLAY_IS_LENOOVOID_MODE
                || displayMode == DISPLAY_NOT_LENOOVOID_MODE
                || displayMode == DISPLAY_NO_USERNAME_MODE) {
            mBindingForgetpwd.setVisibility(View.VISIBLE);
            String tn;
            if (this.thirdName != null && this.thirdName.equals("qqsns")) {
                tn = getString(ResourceLookup.getPrefixedResId(this, "string",
                        "binding_account_name_qq"));
            } else {
                tn = getString(ResourceLookup.getPrefixedResId(this, "string",
                        "binding_account_name_sina"));
            }
            mBinging_account_description.setText(getResources().getString(
                    ResourceLookup.getPrefixedResId(this, "string",
                            "account_binding_description"), tn));
            if (displayMode == DISPLAY_NOT_LENOOVOID_MODE) {
                mAccountLinearLayout.setVisibility(View.VISIBLE);
                mBindingAnotherLayout.setVisibility(View.VISIBLE);
                mAccountInputLinearLayout.setVisibility(View.GONE);
                mBinging_account_name.setText(username);
            } else if (displayMode == DISPLAY_IS_LENOOVOID_MODE) {
                mAccountLinearLayout.setVisibility(View.GONE);
                mBindingAnotherLayout.setVisibility(View.GONE);
                mAccountEdit.setText(username);
                mBinging_account_input_description.setText(getResources()
                        .getString(
                                ResourceLookup.getPrefixedResId(this, "string",
                                        "account_binding_exists_account_description"),
                                tn));
            } else if (displayMode == DISPLAY_NO_USERNAME_MODE) {
                mAccountInputLinearLayout.setVisibility(View.VISIBLE);
                mAccountLinearLayout.setVisibility(View.GONE);
                mBindingAnotherLayout.setVisibility(View.GONE);
            }
        }

        mErrorLinearLayout = (LinearLayout) findViewById(ResourceLookup
                .getPrefixedResId(this, "id", "layout_error"));
        mError = (TextView) findViewById(ResourceLookup.getPrefixedResId(this,
                "id", "text_error"));
        mErrorLinearLayout.setVisibility(View.INVISIBLE);

        Button ok = (Button) findViewById(ResourceLookup.getPrefixedResId(this,
                "id", "account_binding_ok"));

        ok.setOnClickListener(this);

        // The default adapter lists history accounts. The text watcher swaps in a suggestion
        // adapter while text is typed and puts this one back when the prefix becomes empty.
        adapter = new ArrayAdapter<String>(
                this,
                ResourceLookup.getPrefixedResId(this, "layout",
                        "autocomplete_item"), autoStrs);

        mAccountEdit.setAdapter(adapter);

        mAccountEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list only opens on tap when at least one history account exists.
                if (autoStrs.length > 0) {
                    hideErrorMessage();
                    mAccountEdit.showDropDown();
                }
            }
        });

        mAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // "".endsWith(text) is true only when the text is empty. So this branch runs on
                // focus with an empty field and restores the history adapter before opening the
                // list.
                if (hasFocus && "".endsWith(mAccountEdit.getText().toString())) {
                    mAccountEdit.setAdapter(adapter);
                    if (autoStrs.length > 0) {
                        mAccountEdit.showDropDown();
                    }
                    accountnameLayout
                            .setBackgroundResource(ResourceLookup
                                    .getPrefixedResId(
                                            AccountBindingActivity.this,
                                            "drawable", "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }

                } else if (hasFocus) {
                    // Focus with text already present keeps whatever suggestion adapter the
                    // watcher last set.
                    if (autoStrs.length > 0) {
                        mAccountEdit.showDropDown();
                    }
                    accountnameLayout
                            .setBackgroundResource(ResourceLookup
                                    .getPrefixedResId(
                                            AccountBindingActivity.this,
                                            "drawable", "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else {
                    // Losing focus restores the normal background and icon, which undoes any error
                    // styling that showErrorLayout applied.
                    accountnameLayout.setBackgroundResource(ResourceLookup
                            .getPrefixedResId(AccountBindingActivity.this,
                                    "drawable", "edite_background"));
                    accountIco.setImageResource(ResourceLookup
                            .getPrefixedResId(AccountBindingActivity.this,
                                    "drawable", "text_field_icon_accountname"));
                }
            }
        });

        mAccountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button shows only while the field holds text.
                if (!"".equalsIgnoreCase(s.toString())) {
                    bClearAccount.setVisibility(View.VISIBLE);
                } else {
                    bClearAccount.setVisibility(View.INVISIBLE);
                }
                // Suggestions use only the part before the first @, so "bob@x" becomes "bob".
                // Entry 0 is that prefix and entry i is the prefix plus mailends[i-1]. With three
                // endings the list therefore has four entries.
                if (s.toString().contains("@"))
                    s = s.toString().substring(0, s.toString().indexOf("@"));
                String[] autoStrs = new String[mailends.length + 1];
                for (int i = 1; i < autoStrs.length; i++) {
                    autoStrs[i] = s + mailends[i - 1];
                }
                autoStrs[0] = s.toString(); // 紧跟输入的内容
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        AccountBindingActivity.this, ResourceLookup
                        .getPrefixedResId(AccountBindingActivity.this,
                                "layout", "autocomplete_item"), autoStrs);
                // An empty prefix, which includes input that starts with @, brings back the
                // history adapter instead of a list of bare endings.
                if (s.toString().equalsIgnoreCase("")) {
                    mAccountEdit.setAdapter(AccountBindingActivity.this.adapter);
                } else {
                    mAccountEdit.setAdapter(adapter);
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

        mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Works like the account listener. Focus highlights the field and clears a shown
                // field error; losing focus restores the normal background and icon.
                if (hasFocus) {
                    passwordLayout
                            .setBackgroundResource(ResourceLookup
                                    .getPrefixedResId(
                                            AccountBindingActivity.this,
                                            "drawable", "edite_background_focus"));
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                } else {
                    passwordLayout.setBackgroundResource(ResourceLookup
                            .getPrefixedResId(AccountBindingActivity.this,
                                    "drawable", "edite_background"));
                    passwordIco.setImageResource(ResourceLookup
                            .getPrefixedResId(AccountBindingActivity.this,
                                    "drawable", "text_field_icon_password"));
                }
            }
        });

    }

    /**
     * Sets the text and shows the row but leaves isErrorShowing unchanged. Only showErrorLayout
     * sets it, so server messages without a marked field are not hidden by the focus listeners.
     */
    private void showErrorMessage(String m) {
        mError.setText(m);
        mErrorLinearLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage(int id) {
        mError.setText(id);
        mErrorLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the row's space so the layout does not shift. Field backgrounds are not
     * reset here; the focus listeners do that.
     */
    private void hideErrorMessage() {
        mErrorLinearLayout.setVisibility(View.INVISIBLE);
        isErrorShowing = false;
    }

    @Override
    public void onClick(View v) {
        // Any click within 500 ms of the last accepted click is dropped, whichever view it is on.
        if (isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == ResourceLookup.getPrefixedResId(this, "id",
                "account_binding_ok")) {
            // In one-key mode OK restarts SMS verification. A running poller is stopped by setting
            // cancle and interrupting it, and cancle is cleared again before the new thread starts
            // so the new loop is not ended at once.
            if (displayMode == DISPLAY_ONEKEY_MODE) {
                if (TelephonyUtils.isAirplaneModeOn(AccountBindingActivity.this)) {
                    Toast.makeText(AccountBindingActivity.this, ResourceLookup
                            .getPrefixedResId(this, "string",
                                    "onekey_airplanemode"), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (loginThread != null) {
                        cancle = true;
                        try {
                            loginThread.interrupt();
                        } catch (Exception ignore) {
                        }
                        loginThread = null;
                    }
                    cancle = false;
                    startOneKeyAccountBindingProgress();
                }

            } else {
                // NOT mode takes the username from the fixed row and a fixed password string. The
                // other modes read both edit fields.
                if (displayMode == DISPLAY_NOT_LENOOVOID_MODE) {
                    username = mBinging_account_name.getText().toString();
                    password = "111111";
                } else {
                    username = mAccountEdit.getText().toString();
                    password = mPasswordEdit.getText().toString();
                }
                // Checks stop at the first failure, in this order: empty account, empty password,
                // an account that neither contains @ nor has exactly 11 characters, then a
                // password outside 4 to 20 characters. For example, "alice" fails the third check,
                // while "13800000000" has 11 characters and passes it.
                if (username.length() == 0) {
                    showErrorMessage(ResourceLookup.getPrefixedResId(this,
                            "string", "lenovouser_login_error5"));
                    mAccountEdit.requestFocus();
                    showErrorLayout(true);
                } else if (password.length() == 0) {
                    showErrorMessage(ResourceLookup.getPrefixedResId(this,
                            "string", "lenovouser_login_error4"));
                    mPasswordEdit.requestFocus();
                    showErrorLayout(false);
                } else if (!(username.contains("@") || username.length() == 11)) {
                    showErrorMessage(ResourceLookup.getPrefixedResId(this,
                            "string", "lenovouser_login_error7"));
                    mAccountEdit.requestFocus();
                    showErrorLayout(true);
                } else if (password.length() < 4 || password.length() > 20) {
                    showErrorMessage(ResourceLookup.getPrefixedResId(this,
                            "string", "lenovouser_register_error3"));
                    mPasswordEdit.requestFocus();
                    showErrorLayout(false);
                } else {
                    startBinding(false);
                }
            }

        } else if (id == ResourceLookup.getPrefixedResId(this, "id",
                "binding_text_forgetpwd")) {
            // Passes the current account text along. onActivityResult matches request code 7, and
            // result code 8 returns credentials that are bound immediately.
            Intent intent = new Intent(AccountBindingActivity.this,
                    FindPasswordActivity.class);
            intent.putExtra("current_account",
                    mAccountEdit.getText().toString());
            intent.putExtra("isBinding", true);
            startActivityForResult(intent, 7);
        } else if (id == ResourceLookup.getPrefixedResId(this, "id",
                "accountbinding_title_text")
                || id == ResourceLookup.getPrefixedResId(this, "id",
                "accountbinding_title_back")) {
            // The soft keyboard is hidden first. A failure to hide it is ignored so that going
            // back still happens.
            try {
                View focusview = AccountBindingActivity.this.getCurrentFocus();
                if (focusview != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    focusview.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception ignore) {
            }

            // Routed through onBackPressed so that an open bind-another form closes before the
            // activity does.
            this.onBackPressed();
        } else if (id == ResourceLookup.getPrefixedResId(this, "id",
                "b_account_bindingshowPW")) {
            // Hiding sets TYPE_CLASS_TEXT together with the password variation. Showing sets only
            // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD. In both cases the cursor is then moved to the
            // end of the text.
            if (showPSW) {
                //隐藏
                mPasswordEdit
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                bShowPsw.setBackgroundResource(ResourceLookup
                        .getPrefixedResId(this, "drawable",
                                "password_visible_icon"));
                showPSW = false;
            } else {
                //显示
                mPasswordEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                bShowPsw.setBackgroundResource(ResourceLookup
                        .getPrefixedResId(this, "drawable",
                                "password_invisible_icon"));
                showPSW = true;
            }
            mPasswordEdit.setSelection(mPasswordEdit.getText().length());

        } else if (id == ResourceLookup.getPrefixedResId(this, "id",
                "b_account_bindingclearAccountName")) {
            mAccountEdit.setText("");
        } else if (id == ResourceLookup.getPrefixedResId(this, "id",
                "binding_another")) {
            // Switches to the empty credential form and stores the current mode in PreDisplayMode.
            // displayMode becomes DISPLAY_NO_USERNAME_MODE so that OK reads the edit fields.
            // isBindAnother lets onBackPressed undo the switch.
            hideErrorMessage();
            mAccountInputLinearLayout.setVisibility(View.VISIBLE);
            mAccountLinearLayout.setVisibility(View.GONE);
            mBindingAnotherLayout.setVisibility(View.GONE);
            mBindingForgetpwd.setVisibility(View.VISIBLE);
            mAccountEdit.setText("");
            mPasswordEdit.setText("");
            PreDisplayMode = displayMode;
            displayMode = DISPLAY_NO_USERNAME_MODE;
            isBindAnother = true;
        }
    }

    /**
     * Listens for the SMS_SEND_ACTION broadcast. It is registered just before the SMS is sent and
     * unregistered by SmsReceiver after the first result, or in onDestroy.
     */
    private void registSMSReceiver() {
        receiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter(
                "SMS_SEND_ACTION");
        registerReceiver(receiver, filter);
    }

    /**
     * Both SmsReceiver and onDestroy call this. Unregistering a receiver twice makes the platform
     * throw IllegalArgumentException, which is caught here.
     */
    private void unRegistSMSReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 8 for request 7 carries UserName and Password and starts a bind at once. Any
        // other RESULT_OK with a username extra fills the account field, puts the cursor at its
        // end and clears the password.
        if (requestCode == 7
                && resultCode == 8) {
            username = data.getStringExtra("UserName");
            password = data.getStringExtra("Password");
            startBinding(false);
        } else if (resultCode == RESULT_OK) {

            String name = data.getStringExtra("username");
            if (name != null) {
                mPasswordEdit.setText("");
                mAccountEdit.setText(name);
                mAccountEdit.setSelection(name.length());
                hideErrorMessage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the bind-another form is open, back returns to the fixed account row and to the
        // mode saved in PreDisplayMode instead of leaving the activity.
        if (isBindAnother) {
            hideErrorMessage();
            mBindingForgetpwd.setVisibility(View.INVISIBLE);
            mAccountInputLinearLayout.setVisibility(View.GONE);
            mAccountLinearLayout.setVisibility(View.VISIBLE);
            mBindingAnotherLayout.setVisibility(View.VISIBLE);

            displayMode = PreDisplayMode;
            isBindAnother = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A retry/cancel dialog for failed one-key verification. Retry calls
     * startOneKeyAccountBindingProgress again; cancel and physicalclose do nothing.
     */
    private void showLoginFailDialog() {

        DialogUtil.showDialog(AccountBindingActivity.this,
                "lenovouser_onekey_error_titlt", ResourceLookup
                        .getPrefixedResId(this, "string",
                                "lenovouser_register_sendfailure"), null,
                ResourceLookup.getPrefixedResId(this, "string",
                        "lenovouser_btn_retry"), ResourceLookup
                        .getPrefixedResId(this, "string",
                                "lenovouser_btn_cancel"), true,
                new AccountOperation() {

                    public void physicalclose() {

                    }

                    @Override
                    public void operate() {
                        startOneKeyAccountBindingProgress();
                    }

                    @Override
                    public void cancel() {
                    }
                });

    }

    /**
     * Replaces any progress dialog with one whose cancel button is disabled, interrupts a previous
     * binding thread and runs the server call on a new thread. The Toast is created here on the UI
     * thread so the worker can later set its text and show it.
     */
    private void startBinding(boolean onekey) {
        String msg = getResources()
                .getString(
                        ResourceLookup.getPrefixedResId(this, "string",
                                "account_binding_progress_description"));
        closeProgressDialog();
        showOnekeyDialog(getString(ResourceLookup.getPrefixedResId(this,
                "string", "login_entrance_onekey_logining_title")), msg, false);
        final Toast toast = Toast.makeText(
                AccountBindingActivity.this, "", Toast.LENGTH_LONG);
        if (bindingThread != null) {
            try {
                bindingThread.interrupt();
            } catch (Exception ignore) {
            }
            bindingThread = null;
        }
        bindingThread = new Thread() {

            @Override
            public void run() {
                // resgit is 1 only in NOT mode and 0 otherwise. It is passed to the server call
                // together with onekey.
                int resgit = 0;
                if (displayMode == DISPLAY_NOT_LENOOVOID_MODE) {
                    resgit = 1;
                }
                String result = NormalSingleUserAuthHelper
                        .bindThirdPartyAccount(
                                AccountBindingActivity.this,
                                AccountBindingActivity.this.username,
                                AccountBindingActivity.this.password,
                                appkey,
                                accesstoken,
                                refreshtoken,
                                oauthversion,
                                AccountBindingActivity.this.thirdName,
                                AccountBindingActivity.this.thirdDes, onekey,
                                resgit);
                // The reply is split on ":". Field 0 is the status or error code, and field 1,
                // when present, is the bound username. A first field that starts with USS is an
                // error, and anything else counts as success.
                final String[] dataArray = result.split(":");
                final String data = dataArray[0];
                if (data.substring(0, 3)
                        .equalsIgnoreCase("USS")) {
                    // The error is shown through runOnUiThread, and nothing is done if mDeadFlag
                    // says the activity was destroyed in the meantime.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!mDeadFlag) {

                                // Each known code maps to a message resource. Only USS-0100, 0101,
                                // 0103 and 0170 also mark a field through showErrorLayout.
                                // USS-0110 and 0999 use a short Toast. Unknown codes show
                                // lenovouser_login_error20 followed by the raw code. USS-0191 is
                                // matched with contains; the others are matched exactly, ignoring
                                // case.
                                if (data.equalsIgnoreCase("USS-0100")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error7"));
                                    mAccountEdit.requestFocus();
                                    showErrorLayout(true);
                                } else if (data.equalsIgnoreCase("USS-0101")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error2"));
                                    mPasswordEdit.requestFocus();
                                    showErrorLayout(false);
                                } else if (data.equalsIgnoreCase("USS-0103")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error1"));
                                    mAccountEdit.requestFocus();
                                    showErrorLayout(true);
                                } else if (data.equalsIgnoreCase("USS-0151")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error6"));
                                } else if (data.equalsIgnoreCase("USS-0111")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error8"));
                                } else if (data.equalsIgnoreCase("USS-0105")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error3"));
                                } else if (data.equalsIgnoreCase("USS-0135")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_login_error10"));
                                } else if (data.equalsIgnoreCase("USS-0110")) {
                                    Toast.makeText(
                                            AccountBindingActivity.this,
                                            getResources()
                                                    .getString(
                                                            ResourceLookup
                                                                    .getPrefixedResId(
                                                                            AccountBindingActivity.this,
                                                                            "string",
                                                                            "lenovouser_onekey_imeiinvalid")),
                                            Toast.LENGTH_SHORT).show();
                                } else if (data.equalsIgnoreCase("USS-0999")) {
                                    Toast.makeText(
                                            AccountBindingActivity.this,
                                            getResources().getString(
                                                    ResourceLookup
                                                            .getPrefixedResId(
                                                                    AccountBindingActivity.this,
                                                                    "string",
                                                                    "psauthen_text20")),
                                            Toast.LENGTH_SHORT).show();
                                } else if (data.contains("USS-0191")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(
                                                    AccountBindingActivity.this,
                                                    "string", "account_link_third_accout_timeout"));
                                } else if (data.equalsIgnoreCase("USS-0193")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(AccountBindingActivity.this,
                                                    "string", "account_binding_error"));
                                } else if (data.equalsIgnoreCase("USS-0194")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(AccountBindingActivity.this,
                                                    "string", "account_has_binding_antheor"));
                                } else if (data.equalsIgnoreCase("USS-0195")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(AccountBindingActivity.this,
                                                    "string", "thirdaccount_has_binding_antheor_lenovoid"));
                                } else if (data.equalsIgnoreCase("USS-0170")) {
                                    showErrorMessage(ResourceLookup
                                            .getPrefixedResId(
                                                    AccountBindingActivity.this,
                                                    "string",
                                                    "lenovouser_register_error3"));
                                    mPasswordEdit.requestFocus();
                                    showErrorLayout(false);
                                } else if (data.equalsIgnoreCase("USS-0210")) {
                                    showErrorMessage(ResourceLookup.getPrefixedResId(AccountBindingActivity.this,
                                            "string", "lenovouser_login_error11"));
                                } else if (data.equalsIgnoreCase("USS-0220")) {
                                    showErrorMessage(ResourceLookup.getPrefixedResId(AccountBindingActivity.this,
                                            "string", "lenovouser_login_error12"));
                                } else {
                                    showErrorMessage(getResources().getString(ResourceLookup.getPrefixedResId(AccountBindingActivity.this,
                                            "string", "lenovouser_login_error20")) + data);
                                }
                                closeProgressDialog();
                            }
                        }
                    });

                    // The dialog is also closed here from the worker. closeProgressDialog is
                    // synchronized and ignores a dialog that is already gone, so whichever of the
                    // two closes runs second does nothing.
                    if (!mDeadFlag) {
                        closeProgressDialog();
                    }
                } else {

                    // A non-empty second field replaces username, so the saved login and the
                    // returned extras use the name the server reported.
                    if ((dataArray.length > 1)
                            && (!TextUtils.isEmpty(dataArray[1]))) {
                        username = dataArray[1];
                    }

                    // isPasswordSet is false only after one-key polling reported an account
                    // without a password. In that case the one-key password is saved under the
                    // "onkey" key.
                    if (!isPasswordSet) {
                        AccountStore store = AccountStore.getInstance();
                        store.saveAccountInfo(AccountBindingActivity.this,
                                "onkey",
                                AccountBindingActivity.this.password,
                                AccountBindingActivity.this.username);
                    }

                    View focusview = AccountBindingActivity.this
                            .getCurrentFocus();
                    if (focusview != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(
                                        focusview.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // 取得Ticket
                    if (rid != null) {
                        // Requests an app ticket for rid, package and signature, preferring the
                        // username from the reply. This runs on the worker thread while the
                        // progress dialog is still up.
                        String st = NormalSingleUserAuthHelper.getAppTicket(
                                AccountBindingActivity.this, rid,
                                dataArray.length > 1 ? dataArray[1] : username,
                                null, appPackageName, appSign);
                        closeProgressDialog();
                        // A ticket equal to USS-0195 is still returned as RESULT_OK with that
                        // value in st. Other USS codes show the ErrorManager text for everything
                        // after the first five characters and keep the activity open. For example,
                        // "USS-0105" looks up "105".
                        if ("USS-0195".equalsIgnoreCase(st)) {
                            Intent i = new Intent();
                            i.putExtra("username", username);
                            i.putExtra("st", st);
                            setResult(RESULT_OK, i);
                            finish();
                        } else if (st.substring(0, 3).equalsIgnoreCase("USS")) {
                            String mErrorString;
                            mErrorString = ErrorManager.getInstance()
                                    .getErrorString(
                                            AccountBindingActivity.this,
                                            st.substring(5));
                            toast.setText(mErrorString);
                            toast.show();
                        } else {

                            // Any other value is taken as the ticket. The username is stored as
                            // the last login and returned together with st.
                            AccountStore store = AccountStore.getInstance();
                            store.saveLoginInfo(AccountBindingActivity.this,
                                    "UserName",
                                    AccountBindingActivity.this.username);

                            Intent i = new Intent();
                            i.putExtra("username", username);
                            i.putExtra("st", st);
                            setResult(RESULT_OK, i);
                            finish();
                        }

                    } else {
                        // Without rid no ticket is requested. The activity shows a success toast,
                        // saves the username and finishes with only the username extra.
                        closeProgressDialog();
                        toast.setText(ResourceLookup.getPrefixedResId(
                                AccountBindingActivity.this, "string",
                                "string_login_success"));
                        toast.show();
                        AccountStore store = AccountStore.getInstance();
                        store.saveLoginInfo(AccountBindingActivity.this,
                                "UserName",
                                AccountBindingActivity.this.username);

                        Intent i = new Intent();
                        i.putExtra("username", username);
                        setResult(RESULT_OK, i);
                        finish();
                    }

                }

            }

        };
        bindingThread.start();

    }

    @Override
    protected void onDestroy() {
        // mDeadFlag is set first so that workers finishing during teardown skip UI work. The
        // dialog is dismissed so it does not outlive its window, and then the receiver is removed
        // and both threads are interrupted.
        mDeadFlag = true;
        closeProgressDialog();
        unRegistSMSReceiver();
        if (loginThread != null) {
            cancle = true;
            try {
                loginThread.interrupt();
            } catch (Exception ignore) {
            }
            loginThread = null;
        }
        if (bindingThread != null) {
            try {
                bindingThread.interrupt();
            } catch (Exception ignore) {
            }
            bindingThread = null;
        }
        super.onDestroy();
    }

    /**
     * Holds the activity through a WeakReference, so a queued message such as the 90-second
     * timeout does not keep a finished activity alive. Messages that arrive after it has been
     * collected are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<AccountBindingActivity> mActivity;

        MyHandler(AccountBindingActivity service) {
            mActivity = new WeakReference<AccountBindingActivity>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountBindingActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_TIMEOUT:
                        activity.doTimeOut();
                        break;
                    case MSG_STARTBINDING:
                        activity.doStartBinding(msg);
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the UI thread when the 90-second timer fires. Setting isTimeout ends the polling
     * loop at its next check, after which that thread closes the dialog.
     */
    private void doTimeOut() {

        this.isTimeout = true;
        //超时处理
        /**
         * 提示超时错误信息
         */
        showErrorMessage(getResources().getString(
                ResourceLookup.getPrefixedResId(this, "string",
                        "register_time_out")));
    }

    /**
     * Copies the polled credentials out of the message bundle, writes the username to a
     * Settings.System entry and starts a one-key bind. Nothing happens once onDestroy has run.
     */
    private void doStartBinding(Message msg) {
        if (!mDeadFlag) {
            Bundle b = msg.getData();
            username = b.getString("username");
            password = b.getString("password");
            Settings.System.putString(getContentResolver(),
                    "lenovo_phone_number_tag", username);

            startBinding(true);
        }
    }

    /**
     * Does nothing but show a toast in airplane mode. Otherwise it shows a cancellable dialog and
     * starts the polling thread, which either hands credentials to doStartBinding or ends in
     * showLoginFailDialog, the timeout message or a silent cancel.
     */
    private void startOneKeyAccountBindingProgress() {
        if (TelephonyUtils
                .isAirplaneModeOn(AccountBindingActivity.this)) {
            Toast.makeText(AccountBindingActivity.this, ResourceLookup
                    .getPrefixedResId(this, "string", "onekey_airplanemode"),
                    Toast.LENGTH_LONG).show();
        } else {

            // This dialog is created with a working cancel button, so the user can stop polling,
            // unlike the binding dialog.
            showOnekeyDialog(getString(ResourceLookup.getPrefixedResId(this,
                    "string", "login_entrance_onekey_authentication_title")),
                    getString(ResourceLookup.getPrefixedResId(this, "string",
                            "login_entrance_onekey_authentication_tips")), true);

            loginThread = new Thread() {

                @Override
                public void run() {
                    try {
                        oneKeyInfo = LenovoIdServerApi
                                .getOneKeyRegisterDataNew(getApplicationContext());
                        // Continues only when the server returned a non-empty SMS body and at
                        // least one destination number. Otherwise the fail dialog is shown.
                        if (!oneKeyInfo.getSendBody().equals("")
                                && oneKeyInfo.getNumberSendList().size() > 0) {
                            registSMSReceiver();
                            TelephonyUtils.sendSmsByInfo(
                                    AccountBindingActivity.this, oneKeyInfo);
                            // The timer is scheduled after the SMS is sent. isTimeout is then
                            // cleared and the loop polls once per second until timeout or cancel.
                            myHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 90000);
                            isTimeout = false;
                            String data;
                            int status;
                            while (!isTimeout && !cancle) {
                                // An interrupt during sleep throws InterruptedException. The catch
                                // below treats that as silent and does not show the fail dialog.
                                sleep(1000);
                                data = LenovoIdServerApi
                                        .getOneKeyRegisterResultNew(
                                                getApplicationContext(),
                                                oneKeyInfo.getQueryMessage());

                                // Replies that start with USS-0 are codes. USS-0-1 means no result
                                // yet and polling continues; any other such code ends polling with
                                // the fail dialog and removes the timer.
                                if (data.startsWith("USS-0")) {
                                    if ("USS-0-1".equals(data)) {
                                        continue;
                                    } else {
                                        closeProgressDialog();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showLoginFailDialog();
                                            }
                                        });
                                        myHandler.removeMessages(MSG_TIMEOUT);
                                        return;
                                    }
                                }

                                // Other replies are colon-separated: field 0 is the username,
                                // field 2 a numeric status and field 3 a password flag. For
                                // example, "alice:x:1:0" gives status 1 and flag "0". A
                                // non-numeric status throws and is handled by the catch.
                                status = Integer.valueOf(data.split(":")[2]);
                                // Statuses 0 to 2 hand the credentials to the UI thread with
                                // MSG_STARTBINDING. -1 polls again and -2 shows the fail dialog.
                                // Any other value ends polling without a message after the timer
                                // is removed.
                                switch (status) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        closeProgressDialog();
                                        Message msg = myHandler.obtainMessage();
                                        Bundle b = new Bundle();
                                        String[] data_rt = data.split(":");
                                        b.putCharSequence("username", data_rt[0]);
                                        b.putCharSequence("password", oneKeyInfo.getPassword());
                                        // A flag of "0" marks an account without a password.
                                        // isPasswordSet is written here, before the message is
                                        // sent, and startBinding reads it after the bind.
                                        if (data_rt[3] != null
                                                && data_rt[3]
                                                .equalsIgnoreCase("0")) {// True表示用户有密码
                                            b.putCharSequence("isPasswordSet",
                                                    "false");// False表示用户没密码，要帮用户设一个默认密码
                                            isPasswordSet = false;
                                        } else {
                                            b.putCharSequence("isPasswordSet", "true");
                                            isPasswordSet = true;

                                        }
                                        msg.setData(b);
                                        msg.what = MSG_STARTBINDING;
                                        myHandler.sendMessage(msg);
                                        return;
                                    case -1:
                                        Log.d("accountTime", "retry 1s later");
                                        continue;
                                    case -2:
                                        closeProgressDialog();
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                showLoginFailDialog();
                                            }
                                        });
                                        return;
                                    default:
                                        break;
                                }
                                myHandler.removeMessages(MSG_TIMEOUT);
                                return;
                            }
                            // The loop has ended by timeout or cancel. On cancel the pending timer
                            // is removed so that no timeout message appears later.
                            if (cancle) {
                                myHandler.removeMessages(MSG_TIMEOUT);
                            }
                            closeProgressDialog();

                        } else {
                            // USS-0190 and every other error message lead to the same result: the
                            // dialog is closed and the fail dialog is shown on the UI thread.
                            String errorMsg = oneKeyInfo.getErrorMessage();
                            if ("USS-0190".equals(errorMsg)) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        closeProgressDialog();
                                        showLoginFailDialog();
                                    }
                                });
                                return;
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    showLoginFailDialog();
                                }
                            });
                            return;
                        }

                    } catch (Exception e) {
                        // Failures after a cancel, after onDestroy, or caused by an interrupt are
                        // ignored. Any other failure removes the timer, is logged and shows the
                        // fail dialog.
                        if (!cancle && !mDeadFlag
                                && !(e instanceof InterruptedException)) {
                            myHandler.removeMessages(MSG_TIMEOUT);
                            Log.e(TAG, "one key binding polling failed", e);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showLoginFailDialog();
                                }
                            });
                        }
                    }
                    // Reached after the catch block or after a timeout or cancel exit. The returns
                    // inside the try skip this line.
                    closeProgressDialog();
                }
            };
            loginThread.start();
        }

    }

    /**
     * Marks either the account field or the password field with the error background and icon, and
     * sets isErrorShowing so that the next focus on a field hides the message.
     */
    private void showErrorLayout(boolean isAccountError) {
        isErrorShowing = true;
        if (isAccountError) {
            accountnameLayout.setBackgroundResource(ResourceLookup
                    .getPrefixedResId(this, "drawable",
                            "edite_background_error"));
            accountIco.setImageResource(ResourceLookup.getPrefixedResId(this,
                    "drawable", "text_field_icon_accountname_error"));
        } else {
            passwordLayout.setBackgroundResource(ResourceLookup
                    .getPrefixedResId(this, "drawable",
                            "edite_background_error"));
            passwordIco.setImageResource(ResourceLookup.getPrefixedResId(this,
                    "drawable", "text_field_icon_password_error"));
        }

    }

    /**
     * Builds a non-cancellable ProgressDialog and sets a custom view on it after show(), once the
     * dialog has built its own content. When cancleclick is false, the cancel button is greyed and
     * made unclickable, which locks the binding dialog while the SMS dialog stays cancellable.
     */
    private void showOnekeyDialog(String title, String tips, boolean cancleclick) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceLookup.getPrefixedResId(this,
                "layout", "alert_dialog_onekey_doing"), null);
        TextView dialogtitleText = (TextView) view
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "alert_progress_dialog_title"));
        dialogtitleText.setText(title);

        TextView tipsText = (TextView) view
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "iv_progress_dialog_tips"));
        tipsText.setText(tips);

        Button cancleButton = (Button) view
                .findViewById(ResourceLookup.getPrefixedResId(this, "id",
                        "alert_progress_dialog_cancle"));
        cancleButton.setText(ResourceLookup.getPrefixedResId(this, "string",
                "login_entrance_onekey_logining_dialog_cancle"));
        if (!cancleclick) {
            cancleButton.setTextColor(Color.parseColor("#d1d1d1"));
        }
        cancleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the dialog and sets cancle, which the polling loop reads before its
                // next sleep.
                closeProgressDialog();
                cancle = true;

            }
        });
        cancleButton.setClickable(cancleclick);
        if (progressDialog != null) {
            progressDialog.setContentView(view);
        }

    }

    /**
     * Synchronized because both the UI thread and the workers call it. The null and isShowing
     * checks make repeated calls harmless.
     */
    private synchronized void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Rejected clicks do not move lastClickTime. For example, with clicks at 1000 and 1300 ms the
     * second is dropped (300 < 500), while a click at 1600 ms is accepted (600 ms after 1000) and
     * becomes the new reference.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Handles the send-result broadcast for the verification SMS. Any result other than RESULT_OK
     * triggers sendMultiSimSmsByInfo with the same oneKeyInfo. The receiver then unregisters
     * itself, so only the first broadcast per registration is acted on.
     */
    public class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            int retCode = getResultCode();
            Logger.log(TAG, "send sms message returned = " + retCode);
            String action = intent.getAction();
            if ("SMS_SEND_ACTION".equals(action)) {
                if (retCode != Activity.RESULT_OK) {
                    TelephonyUtils.sendMultiSimSmsByInfo(AccountBindingActivity.this,
                            oneKeyInfo);
                }
                unRegistSMSReceiver();

            }
        }
    }

}
