package com.lenovo.music.onlinesource.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.music.SDKEngine;
import com.baidu.music.login.LoginManager;
import com.baidu.music.model.User;
import com.baidu.music.oauth.OAuthException;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.oauth.OAuthInterface;
import com.lenovo.lsf.lenovoid.AuthResultCallback;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.LenovoIdFacade;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.music.onlinesource.callback2.LoginInterface;
import com.lenovo.music.onlinesource.callback2.TokenCallbacks;
import com.lenovo.music.onlinesource.callback2.ResultCallback;
import com.lenovo.music.onlinesource.db.LoginUserContract;
import com.lenovo.music.onlinesource.model.UserInfo;

import org.json.JSONObject;

/**
 * The online account as the app sees it: the app's sign-in is the account part's (LenovoIdFacade),
 * whose user is kept as the stored login user (UserAccountStore); the catalogue's OAuth tokens
 * (OAuthHelper) and its own sign-in (LoginManager), which binds the catalogue account.
 */
public class LoginFacade {

    private static final String REALM = "music.lenovo.com";
    private static LoginFacade instance;
    private final Context context;

    /** A sign-out in the account part drops the stored login user and tells the screens. */
    private LoginFacade(Context context) {
        this.context = context.getApplicationContext();
        LenovoIdFacade.init(this.context, REALM, null);
        LenovoIDApi.setLogoutFinishListener(new OnLogoutFinishListener() {
            @Override
            public void onLogoutFinish() {
                LoginFacade.this.context.getContentResolver().delete(LoginUserContract.CONTENT_URI, null, null);
                LoginFacade.this.context.sendBroadcast(new Intent("com.lenovo.music.loginOut"));
            }
        });
    }

    public static synchronized LoginFacade getInstance(Context context) {
        if (instance == null) {
            instance = new LoginFacade(context);
        }
        return instance;
    }

    /** Seconds the app (client credentials) token has left; -1 when none is saved. */
    public long getTokenExpiry() {
        return OAuthHelper.validate(context, OAuthHelper.PUBLIC_AUTHORITY);
    }

    public long getCacheTime() {
        return getTokenExpiry();
    }

    public boolean isLoggedIn() {
        return getLoginUser().isLoggedIn();
    }

    /** Blocking request for a new app token; must not run on the main thread. */
    public void refreshSync() {
        try {
            OAuthHelper.requestClientCredentialsToken(context, SDKEngine.getInstance().getAppkey(),
                    SDKEngine.getInstance().getSecretKey(), SDKEngine.getInstance().getScope());
        } catch (OAuthException e) {
            e.printStackTrace();
        }
    }

    /** Requests a new app token; the listener gets 0 on success, else the error code. */
    public void getClientCredentialsTokenAsync(final TokenCallbacks.TokenListener listener) {
        OAuthHelper.requestClientCredentialsToken(context, SDKEngine.getInstance().getAppkey(),
                SDKEngine.getInstance().getSecretKey(), SDKEngine.getInstance().getScope(),
                new OAuthInterface.onAuthorizeFinishListener() {
                    @Override
                    public void onAuthorizeFinish(int status) {
                        if (listener != null) {
                            listener.onTokenResult(status);
                        }
                    }
                });
    }

    public void refreshAsync(TokenCallbacks.TokenListener listener) {
        getClientCredentialsTokenAsync(listener);
    }

    /** 0 at once while the app token is valid, else the outcome of a new request. */
    public void validateToken(TokenCallbacks.TokenListener listener) {
        if (getTokenExpiry() > 0) {
            listener.onTokenResult(0);
        } else {
            getClientCredentialsTokenAsync(listener);
        }
    }

    /**
     * Signs in through the account part; on success its user becomes the stored login user and
     * "com.lenovo.music.login" goes out. With an activity the result arrives on its UI thread.
     */
    public void login(Context activity, final LoginInterface callback) {
        LenovoIdFacade.login(activity, REALM, new AuthResultCallback() {
            @Override
            public void onResult(boolean result, String message) {
                if (result) {
                    UserAccountStore.save(context, LenovoIdFacade.getLoginUser(context), null, null);
                    context.sendBroadcast(new Intent("com.lenovo.music.login"));
                    callback.onLoginSuccess();
                } else if ("cancel".equals(message)) {
                    callback.onCancel();
                } else {
                    callback.onLoginFailed();
                }
            }
        }, false);
    }

    /** Binds the catalogue account through the catalogue's own (OAuth web) sign-in. */
    public void authorize(Activity activity, final LoginInterface callback) {
        LoginManager.getInstance(context).login(activity, OAuthHelper.REDIRECT_URI,
                new LoginManager.LoginInterface() {
                    @Override
                    public void onLoginSuccess() {
                        callback.onLoginSuccess();
                    }

                    @Override
                    public void onLoginFailed() {
                        callback.onLoginFailed();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }
                });
    }

    /** Opens the account part's page: its sign-in screen while signed out, else the account page. */
    public void showAccountManager() {
        LenovoIdFacade.openSettings(context, null);
    }

    /** The signed-in account's name as a catalogue user. */
    public User getUser() {
        User user = new User();
        user.parse("{\"uname\":" + JSONObject.quote(getUserName()) + "}");
        return user;
    }

    public String getUserName() {
        return getLoginUser().getUserName();
    }

    /** Fetches the catalogue's signed-in user in the background and hands it over. */
    public void requestUserInfo(final ResultCallback callback) {
        LoginManager.getInstance(context).getUser(context,
                new LoginManager.LoginInterface.onGetUserListener() {
                    @Override
                    public void onGetUser(User user) {
                        UserInfo info = new UserInfo();
                        if (user != null) {
                            info.setUid(user.getUid());
                            info.setUserName(user.getName());
                            info.setAvatarBig(user.getAvatarBig());
                            info.setAvatarSmall(user.getAvatarSmall());
                        }
                        if (callback != null) {
                            callback.onResult(info);
                        }
                    }

                    @Override
                    public void onGetUserLevel(User user) {
                    }
                });
    }

    public UserAccountStore getLoginUser() {
        return UserAccountStore.load(context);
    }
}
