/*
 * Drives QQ sign-in through the Tencent SDK for either a login screen or a bind screen.
 * prepareLogin creates the SDK instance and makes sure an app key is cached under
 * DataCache/qq_key, fetching it in a background task on first use, then calls loginOrLogout. That
 * method starts the SDK login with a listener whose callbacks branch on the "Login" or "Bind"
 * mode. The result goes to PsLoginActivity or BindThirdActivity, so the activity passed in must be
 * of the class that matches the mode, or the casts throw.
 */
package com.lenovo.lsf.lenovoid.userauth.login;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.AppCredentials;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.ui.BindThirdActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQLogin extends LoginBase {

    private Activity activity;
    private Tencent tencent;
    private ProgressDialog progressDialog;
    /**
     * App key for the qqsns third party, cached in the account store; in bind mode it is also
     * compared with bindUsername.
     */
    private String qqKey;
    private String bindUsername;

    private String realmId;
    private String packageName;
    private String appSign;
    
    public QQLogin(Activity activity, String rid, String appPackageName, String sign) {
        this.activity = activity;
        this.realmId = rid;
        this.packageName = appPackageName;
        this.appSign = sign;
    }
    
    public void startLogin() {
        prepareLogin("Login");
    }
    
    /**
     * Needs a BindThirdActivity, because the bind callbacks cast the activity to it.
     */
    public void startBind(String userName) {
        bindUsername = userName;
        prepareLogin("Bind");
    }

    /**
     * With a live session this only logs out and starts no login, so the caller has to start again
     * to sign in.
     */
    private void loginOrLogout(final String doType) {
        if (!tencent.isSessionValid()) {
            IUiListener listener = new QQAuthListener() {
                public void onComplete(JSONObject values) {
                    if ("Login".equalsIgnoreCase(doType)) {
                        String token = null;
                        
                        try {
                            // values.get throws JSONException when access_token is missing; token
                            // then stays null and the alert path is taken.
                            token = (String) values.get("access_token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        // A blank token such as "  " counts as missing.
                        if (null != token && !"".equals(token.trim())) {
                            ((PsLoginActivity) activity).startThirdLogin("qqsns");
                        } else {
                            ((PsLoginActivity) activity).showAlertDialog(AccountError.codeToMessage(activity,
                                    AccountError.QQ_CALLBACK_ERROR));
                        }
                        
                        // Logs out after every login callback, so the next attempt finds no valid
                        // session and goes to tencent.login again.
                        tencent.logout(activity);
                    } else {
                        // Binding is refused with ACCOUNT_SELF_BIND when the cached key string
                        // equals bindUsername; otherwise the SDK and the raw response go to the
                        // bind screen.
                        if (qqKey != null && qqKey.equals(bindUsername)) {
                            ((BindThirdActivity)activity).handleLoginError(AccountError.codeToMessage(activity,
                                    AccountError.ACCOUNT_SELF_BIND));
                        } else {
                            ((BindThirdActivity)activity).startThirdLogin(tencent, bindUsername, values);
                        }
                    }
                }

                public void onError(UiError e) {
                    if ("Login".equalsIgnoreCase(doType)) { 
                        ((PsLoginActivity)activity).showAlertDialog(AccountError.codeToMessage(
                                activity, AccountError.NETWORK_ERROR)); 
                        
                        // Login mode logs out and clears cookies, while bind mode only reports the
                        // error.
                        tencent.logout(activity);
                        tencent.clearCookies(activity);
                    } else {
                        ((BindThirdActivity)activity).handleLoginError(AccountError.codeToMessage(activity, AccountError.NETWORK_ERROR));
                    }
                }

                // Cancel does nothing in either mode.
                public void onCancel() {
                }
            };

            tencent.login(activity, "get_user_info,get_simple_userinfo", listener);
        } else {
            tencent.logout(activity);
        }
    }

    private void prepareLogin(final String doType) {
        try {
            // A failure to create the instance ends the flow without any message to the user.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        } catch (Exception e) {
            return;
        }

        if (tencent != null) {
            qqKey = AccountStore.getInstance()
                    .getUserData(activity, "DataCache", "qq_key", (Account) null);

            // First use: fetch the key off the UI thread while a progress dialog shows.
            if (qqKey == null) {
                progressDialog = new ProgressDialog(activity);
                PsLoginActivity.showDialog(activity, progressDialog, activity.getResources().getString(
                        ResourceLookup.getPrefixedResId(activity, "string", "get_appkey_progress")));

                AsyncTask<Void, Void, AppCredentials> getKeyTask = new AsyncTask<Void, Void, AppCredentials>() {

                    @Override
                    protected AppCredentials doInBackground(Void... params) {
                        AppCredentials appkey = NormalSingleUserAuthHelper.getThirdPartyInfo(activity, "qqsns");

                        return appkey;
                    }

                    @Override
                    protected void onPostExecute(AppCredentials appkey) {
                        // With null credentials a toast is shown and no login starts.
                        if (appkey != null) {
                            qqKey = appkey.getAppKey();

                            AccountStore.getInstance().saveUserData(activity, "DataCache",
                                    "qq_key", qqKey, null);

                            loginOrLogout(doType);
                        } else {
                            Toast.makeText(
                                    activity,
                                    activity.getResources().getString(
                                            ResourceLookup.getPrefixedResId(activity, "string",
                                                    "get_appkey_error")), Toast.LENGTH_LONG).show();
                        }

                        // Dismissed whether or not the key arrived.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                };

                getKeyTask.execute();
            } else {
                loginOrLogout(doType);
            }
        }
    }
    
    /**
     * Empty IUiListener that the anonymous listener in loginOrLogout extends, overriding its
     * callbacks.
     */
    class QQAuthListener implements IUiListener {

        public void onComplete(JSONObject response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }
}
