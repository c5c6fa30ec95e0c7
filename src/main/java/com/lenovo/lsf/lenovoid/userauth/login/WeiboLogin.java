/*
 * Starts Weibo single sign-on for either a login screen or a bind screen. startLogin and startBind
 * record the mode and cast the activity to the matching class, then call authorize. authorize
 * makes sure an app key and callback URL are cached under DataCache, fetching both in a background
 * task on first use. With both in hand it builds a Weibo instance and SsoHandler, gives the
 * handler to the activity for the current mode and starts authorization with a WeiboAuthCallback.
 */
package com.lenovo.lsf.lenovoid.userauth.login;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.AndroidRuntimeException;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.AppCredentials;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.ui.BindThirdActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.sso.SsoHandler;

public class WeiboLogin extends LoginBase {
    
    private Activity activity;
    private String weiboKey;
    private ProgressDialog progressDialog;
    /**
     * Only the field that matches the mode is set; the other stays null.
     */
    private PsLoginActivity loginActivity;
    private BindThirdActivity bindActivity;
    private String bindUsername;
    /**
     * Either "login" or "bind", compared case-insensitively; any other value, including null,
     * takes the bind branch.
     */
    private String mode;
    
    private String realmId;
    private String packageName;
    private String appSign;
    
    public WeiboLogin(Activity activity, String rid, String appPackageName, String sign) {
        this.activity = activity;
        this.realmId = rid;
        this.packageName = appPackageName;
        this.appSign = sign;
    }
    
    public void startLogin() {
        // Throws ClassCastException unless the activity is a PsLoginActivity.
        loginActivity = (PsLoginActivity)activity;
        mode = "login";
        authorize();
    }
    
    public void startBind(String userName){
        bindActivity = (BindThirdActivity)activity;
        bindUsername = userName;
        mode = "bind";
        authorize();
    }
    
    /**
     * Public, but it relies on startLogin or startBind having already set mode and the matching
     * activity.
     */
    public void authorize() {
        weiboKey = AccountStore.getInstance().getUserData(
                activity, "DataCache", "weibo_key", (Account) null);
        
        // No cached key, so both the key and the callback URL for "sina" are fetched from the
        // server before authorizing.
        if (weiboKey == null) {
            progressDialog = new ProgressDialog(activity);
            PsLoginActivity.showDialog(activity, progressDialog, 
                    activity.getResources().getString(ResourceLookup.getPrefixedResId(activity, "string", "get_appkey_progress")));
            
            AsyncTask<Void, Void, AppCredentials> getKeyTask = new AsyncTask<Void, Void, AppCredentials>() {
    
                @Override
                protected AppCredentials doInBackground(Void... params) {
                    AppCredentials appkey = NormalSingleUserAuthHelper.getThirdPartyInfo(activity, "sina");
                    
                    return appkey;
               }
    
                @Override
               protected void onPostExecute(AppCredentials appkey) {
                    if (appkey != null) {
                        weiboKey = appkey.getAppKey();
                        String CONSUMER_WEIBO_REDIRECT_URL = appkey.getCallbackUrl();
                        
                        // Key and callback URL are cached together, and the cached branch below
                        // reads the URL back on the basis that both were saved.
                        AccountStore.getInstance().saveUserData(
                                activity, "DataCache", 
                                "weibo_key", weiboKey, null);
                        AccountStore.getInstance().saveUserData(
                                activity, "DataCache", 
                                "weibo_callback_url", CONSUMER_WEIBO_REDIRECT_URL, null);
                        
                        // Scope is a comma-separated permission list passed unchanged to the SDK.
                        Weibo mWeibo = Weibo.getInstance(weiboKey, CONSUMER_WEIBO_REDIRECT_URL, 
                                "username,direct_messages_read,direct_messages_write,"
                                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                        + "follow_app_official_microblog");
                        SsoHandler mSsoHandler = new SsoHandler(activity, mWeibo);
                        
                        // The activity for the current mode is given the same handler that runs
                        // the authorization.
                        if("login".equalsIgnoreCase(mode)){
                            loginActivity.setWeiboHandler(mSsoHandler);
                        }
                        else { 
                            bindActivity.setWeiboHandler(mSsoHandler);
                        }
                        
                        // This first-run path calls authorize without the package name, unlike the
                        // cached path below.
                        mSsoHandler.authorize(new WeiboAuthCallback());
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(ResourceLookup.getPrefixedResId(activity, "string", "get_appkey_error")), Toast.LENGTH_LONG).show();
                    }
                    
                    if (progressDialog != null) {
                        // dismiss can throw when the dialog's window is already gone; the error is
                        // only logged and the field is still cleared.
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            Logger.debug("SinaWeibo", e.toString());
                        } catch (AndroidRuntimeException e) {
                            Logger.debug("SinaWeibo", e.toString());
                        }
                        progressDialog = null;
                    }
                }
            };
            
            getKeyTask.execute();
        } else {
            String CONSUMER_WEIBO_REDIRECT_URL = AccountStore.getInstance().getUserData(
                    activity, "DataCache", 
                    "weibo_callback_url", (Account) null);
            Weibo mWeibo = Weibo.getInstance(weiboKey, CONSUMER_WEIBO_REDIRECT_URL, 
                    "username,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                            + "follow_app_official_microblog");
            SsoHandler mSsoHandler = new SsoHandler(activity, mWeibo);
            
            if("login".equalsIgnoreCase(mode)){
                loginActivity.setWeiboHandler(mSsoHandler);
            }
            else { 
                bindActivity.setWeiboHandler(mSsoHandler);
            }
            
            // The cached path also passes the app's package name.
            mSsoHandler.authorize(new WeiboAuthCallback(), activity.getPackageName());
        }
    }
    
    /**
     * Listener instance given to each authorize call in authorize.
     */
    class WeiboAuthCallback implements WeiboAuthListener {
    }
}
