/*
 * Base screen for the account SDK's activities. Each setContentView overload first installs a
 * shared frame layout. It then puts the subclass's content into that layout's "container" view and
 * fills the "custom_title" text view from getCustomTitle(). On the first onResume it registers a
 * CloseSdkReceiver for the CLOSE_SDK_ALL_ACTIVITIES action, which closeAllActivity() broadcasts
 * within the app's own package, and onDestroy unregisters it. Resource helpers resolve ids by name
 * through ResourceLookup, some of them adding a fixed prefix. Two AsyncTask inner classes check a
 * verification code and run a verify-code login, and the login keeps its outcome in fields for the
 * subclass to read.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.LoginInfo;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth2;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

public abstract class BaseActivity extends AccountAuthenticatorActivity {
    private static final String TAG = "BaseActivity";
    protected static final int ANIMATION_TIME = 30;
    private CloseSdkReceiver closeSdkReceiver;

    /**
     * 一分钟的毫秒数
     */
    protected static final long ONE_MINITU = 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation bar flags exist only from API 19, so older devices
        // keep the default bars.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            // 设置透明状态栏和导航栏
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        AnalyticsHelper.initTracker(this);
        // requestWindowFeature must run before any content is set, and subclasses call
        // setContentView only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so the null check registers the
        // receiver once and keeps it registered through pauses until onDestroy.
        if (closeSdkReceiver == null) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, iFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which can happen if the activity is destroyed before its first onResume.
        if (null != closeSdkReceiver) {
            unregisterReceiver(closeSdkReceiver);
        }
        super.onDestroy();
    }

    public abstract String getCustomTitle();

    @Override
    public void setContentView(int layoutResID) {
        // The base frame replaces the whole content view, and the subclass layout is inflated into
        // its container (inflate with a parent attaches it). The title is set last because
        // custom_title only exists once the frame is in place.
        super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
        getLayoutInflater().inflate(layoutResID, getContainer());
        setUpTitle();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
        getContainer().addView(view);
        setUpTitle();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
        getContainer().addView(view, params);
        setUpTitle();
    }

    /**
     * The title text comes from the subclass on every setContentView, so any side effects in
     * getCustomTitle run at that moment. The base layout must contain a TextView with the id
     * custom_title.
     */
    private void setUpTitle() {
        TextView title = (TextView) findViewById(id("custom_title"));
        title.setText(getCustomTitle());
    }

    /**
     * If the container isn't found, for example when this is called before any setContentView, it
     * installs the base frame first and sets the title, so callers always get the container of
     * that frame.
     */
    protected ViewGroup getContainer() {
        ViewGroup layout = (ViewGroup) findViewById(id("container"));
        if (layout == null) {
            super.setContentView(layout("com_lenovo_lsf_activity_base_layout"));
            layout = (ViewGroup) findViewById(id("container"));
            setUpTitle();
        }
        return layout;
    }

    /**
     * If onBackPressed throws, finish() still closes the screen.
     */
    public void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    protected void gotoActivity(Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        // With SINGLE_TOP, if the target is already on top of the task, that instance receives
        // onNewIntent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    protected int id(final String name) {
        return ResourceLookup.getResId(this, "id", name);
    }

    protected int layout(final String name) {
        return ResourceLookup.getResId(this, "layout", name);
    }

    /**
     * The name gets a fixed prefix, for example stringInternal("unbind") looks up the string
     * resource "com_lenovo_lsf_unbind".
     */
    protected int stringInternal(final String name) {
        return ResourceLookup.getResId(this, "string", "com_lenovo_lsf_" + name);
    }

    protected int style(final String name) {
        return ResourceLookup.getResId(this, "style", name);
    }

    protected int drawableInternal(final String name) {
        return ResourceLookup.getResId(this, "drawable", "com_lenovo_lsf_" + name);
    }

    /**
     * The login state comes from SingleUserAuth2 when running inside the app's own package and
     * from SingleUserAuth otherwise. A status of 1 is treated as not logged in and closes the
     * screen.
     */
    protected void checkLogin() {
        int status;
        if (AppUtils.isSelfPackage(this)) {
            status = SingleUserAuth2.getAccountStatus(this);
        } else {
            status = SingleUserAuth.getLoginState(this);
        }
        if (status == 1) {
            Logger.logWithTag(TAG, "not login, close the activity");
            finish();
        }
    }

    /**
     * A null or empty account name from either source counts as not logged in.
     */
    protected boolean hasLogin() {
        String mAccountname;
        if (AppUtils.isSelfPackage(this)) {
            mAccountname = SingleUserAuth2.getAccountName(this);
        } else {
            mAccountname = SingleUserAuth.getUsername(this);
        }
        return !TextUtils.isEmpty(mAccountname);
    }

    /**
     * setPackage keeps the broadcast inside this app, where every resumed BaseActivity has a
     * receiver registered for this action.
     */
    protected void closeAllActivity() {
        Intent intent = new Intent();
        String pName = getPackageName();
        if (pName != null) {
            intent.setPackage(pName);
        }
        intent.setAction("CLOSE_SDK_ALL_ACTIVITIES");
        sendBroadcast(intent);
    }

    /**
     * checkVerifyCode stores the arguments and then executes the task, so a single instance can
     * check only one code; a second execute on it throws IllegalStateException. doInBackground
     * yields true only when the server returns 0, and that Boolean reaches onPostExecute, which
     * this class leaves to subclasses.
     */
    protected class CheckVerifyCodeTask extends AsyncTask<Void, Void, Boolean> {

        private String name;

        private int verifyCodeType;

        private String verifyCode;

        private String areaCode;

        @Override
        protected Boolean doInBackground(Void... params) {
            int ret = LenovoIdServerApi.validVerifyCode(BaseActivity.this, name, verifyCodeType,
                    verifyCode, areaCode);
            return ret == 0 ? true : false;
        }

        protected void checkVerifyCode(String name, int verifyCodeType, String verifyCode,
                String areaCode) {
            this.name = name;
            this.verifyCodeType = verifyCodeType;
            this.verifyCode = verifyCode;
            this.areaCode = areaCode;
            execute();
        }

    }

    /**
     * Both entry points pass seven strings. The phone path passes account, verify code, area code,
     * "", "cn", rid and package name. The email path passes account, password, localVC, customVC,
     * reglocation, rid and package name. The outcome stays in fields read through the getters.
     */
    protected class RegistAndLoginTask extends AsyncTask<String, Boolean, Boolean> {
        /**
         * loginInfo.resultData->TGT
         */
        private String loginTGT;
        private String registError;
        private boolean phoneLogin;
        private Intent loginData;

        protected void registWithPhone(String account, String verifyCode, String areaCode,
                String rid, String appPackagaName) {
            Logger.log("regist with phone:" + account
                    + ",rid:" + rid + ",appPackageName:" + appPackagaName);
            phoneLogin = true;
            execute(account, verifyCode, areaCode, "", "cn", rid, appPackagaName);
        }

        protected void registWithEmail(String account, String password, String localVC,
                String customVC, String reglocation, String rid, String appPackagaName) {
            Logger.log("localVC:" + localVC + ",customVC:" + customVC + ",reglocation:"
                    + reglocation + ",rid:" + rid + ",appPackageName:" + appPackagaName);
            phoneLogin = false;
            execute(account, password, localVC, customVC, reglocation, rid, appPackagaName);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Logger.log("regist started:" + phoneLogin);
            String account_name = params[0];
            // password/verifyCode
            String verifyCode = params[1];
            // areacode/localVC
            String areacode = params[2];
            // The length checks supply defaults ("cn", no rid, no package) when execute is called
            // directly with fewer than seven parameters.
            String reglocation = "cn";
            if (params.length > 4) {
                reglocation = params[4];
            }
            String rid = null;
            if (params.length > 5) {
                rid = params[5];
            }
            String packageName = null;
            if (params.length > 6) {
                packageName = params[6];
            }
            LoginInfo result = NormalSingleUserAuthHelper.loginByVerifyCode(
                    BaseActivity.this, account_name, verifyCode, areacode, reglocation);
            boolean ret = false;
            // When the returned LoginInfo is valid, its data is kept as the error text and
            // cancel(false) is called, so AsyncTask delivers onCancelled instead of onPostExecute.
            if (result.valid) {
                registError = result.getResultData();
                cancel(false);
            } else {
                // In the other branch the result data is stored as the TGT, and ret starts as
                // true.
                loginTGT = result.getResultData();
                ret = true;
                if (!result.valid) {
                    // With a rid, a ticket for that rid is fetched for the stored username, and a
                    // null ticket turns ret to false. Without a rid, the TGT itself is recorded as
                    // "st".
                    if (rid != null) {
                        String loginName = SingleUserAuth.getUsername(BaseActivity.this);
                        String st = SingleUserAuth.fetchAuthData(BaseActivity.this, rid, loginName,
                                null, true, packageName, null);
                        if (st == null) {
                            ret = false;
                        }
                        setLoginData(ret, st);
                    } else {
                        setLoginData(ret, loginTGT);
                    }
                }
                // publishProgress(true) reaches onProgressUpdate on the main thread before
                // onPostExecute gets ret.
                publishProgress(true);
            }
            return ret;
        }

        protected void setLoginTGT(String tgt) {
            loginTGT = tgt;
        }

        protected String getTGT() {
            return loginTGT;
        }

        protected void setRegistError(String registError) {
            this.registError = registError;
        }

        protected String getError() {
            return registError;
        }

        /**
         * The outcome is placed on a fresh Intent as the extras "ret" (boolean) and "st" (ticket
         * or TGT), which getLoginData returns.
         */
        protected void setLoginData(boolean ret, String st) {
            loginData = new Intent();
            loginData.putExtra("ret", ret);
            loginData.putExtra("st", st);
        }

        protected Intent getLoginData() {
            return loginData;
        }

    }

}
