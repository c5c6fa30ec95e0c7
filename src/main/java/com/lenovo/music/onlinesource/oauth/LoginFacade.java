package com.lenovo.music.onlinesource.oauth;

import android.app.Activity;
import android.content.Context;

import com.baidu.music.SDKEngine;
import com.baidu.music.login.LoginManager;
import com.baidu.music.model.User;
import com.baidu.music.oauth.OAuthException;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.oauth.OAuthInterface;
import com.lenovo.lsf.lenovoid.LenovoIdFacade;
import com.lenovo.music.onlinesource.callback2.LifecycleCallback;
import com.lenovo.music.onlinesource.callback2.ProgressCallbacks;
import com.lenovo.music.onlinesource.callback2.ResultCallback;
import com.lenovo.music.onlinesource.model.UserInfo;

/**
 * The online account as the app sees it: the catalogue's OAuth tokens (OAuthHelper), its sign-in
 * (LoginManager) and the stored login user (UserAccountStore).
 */
public class LoginFacade {

    private static LoginFacade instance;
    private final Context context;

    private LoginFacade(Context context) {
        this.context = context.getApplicationContext();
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
        return OAuthHelper.validate(context, OAuthHelper.USER_AUTHORITY) > 0;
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
    public void getClientCredentialsTokenAsync(final ProgressCallbacks.ProgressListener listener) {
        OAuthHelper.requestClientCredentialsToken(context, SDKEngine.getInstance().getAppkey(),
                SDKEngine.getInstance().getSecretKey(), SDKEngine.getInstance().getScope(),
                new OAuthInterface.onAuthorizeFinishListener() {
                    @Override
                    public void onAuthorizeFinish(int status) {
                        if (listener != null) {
                            listener.onProgress(status);
                        }
                    }
                });
    }

    public void refreshAsync(ProgressCallbacks.ProgressListener listener) {
        getClientCredentialsTokenAsync(listener);
    }

    /** 0 at once while the app token is valid, else the outcome of a new request. */
    public void validateToken(ProgressCallbacks.ProgressListener listener) {
        if (getTokenExpiry() > 0) {
            listener.onProgress(0);
        } else {
            getClientCredentialsTokenAsync(listener);
        }
    }

    public void login(Context activity, final LifecycleCallback callback) {
        if (!(activity instanceof Activity)) {
            callback.stop();
            return;
        }
        LoginManager.getInstance(context).login((Activity) activity, OAuthHelper.REDIRECT_URI,
                new LoginManager.LoginInterface() {
                    @Override
                    public void onLoginSuccess() {
                        insertUserToDb();
                        callback.start();
                    }

                    @Override
                    public void onLoginFailed() {
                        callback.stop();
                    }

                    @Override
                    public void onCancel() {
                        callback.release();
                    }
                });
    }

    public void authorize(Activity activity, LifecycleCallback callback) {
        login(activity, callback);
    }

    /** Opens the account part's page: its sign-in screen while signed out, else the account page. */
    public void showAccountManager() {
        LenovoIdFacade.prepareAuth(context, null);
    }

    public User getUser() {
        return LoginManager.getInstance(context).getUser(context);
    }

    public String getUserName() {
        return getLoginUser().getUserName();
    }

    /** Fetches the signed-in user in the background, stores it and hands it over. */
    public void requestUserInfo(final ResultCallback callback) {
        LoginManager.getInstance(context).getUser(context,
                new LoginManager.LoginInterface.onGetUserListener() {
                    @Override
                    public void onGetUser(User user) {
                        UserInfo info = new UserInfo();
                        if (user != null) {
                            UserAccountStore.save(context, user.getName(), user.getAvatarBig(),
                                    user.getAvatarSmall());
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

    /**
     * Returns the stored login user. While signed in with none stored yet, the user is fetched
     * and stored in the background.
     */
    public UserAccountStore insertUserToDb() {
        UserAccountStore stored = getLoginUser();
        if (isLoggedIn() && stored.getUserName() == null) {
            requestUserInfo(null);
        }
        return stored;
    }
}
