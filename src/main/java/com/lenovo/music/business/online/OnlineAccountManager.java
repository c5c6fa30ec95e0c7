/*
 * Singleton facade over the OAuth object of OnlineSourceManager that answers login state and user
 * name and runs login. Login results from the LoginInterface are turned into a LoginCallback:
 * success gives true with the user's name, failure gives false with null, and cancel gives false
 * with "cancel".
 */
package com.lenovo.music.business.online;

import android.content.Context;

import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.callback2.LoginInterface;

/**
 * Handles the login state of the online music account.
 */
public class OnlineAccountManager {

    private static OnlineAccountManager instance = null;

    private OnlineAccountManager() {
    }

    /**
     * Created lazily; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized OnlineAccountManager getInstance() {
        if (instance == null) {
            instance = new OnlineAccountManager();
        }
        return instance;
    }

    /**
     * Query current user login status.
     *
     * @param mContext
     */
    public boolean isLoggedIn(Context mContext) {
        return OnlineSourceManager.getInstance(mContext).getOAuth(mContext).isLoggedIn();
    }

    /**
     * User login action
     *
     * @param mContext
     * @param listener
     */
    public void login(final Context mContext, final OAuthCallbacks.LoginCallback listener) {
        OnlineSourceManager.getInstance(mContext).getOAuth(mContext).login(mContext, createLoginInterface(mContext, listener));
    }

    /**
     * User login action with title
     *
     * @param mContext
     * @param title
     * @param listener
     */
    public void login(final Context mContext, String title, final OAuthCallbacks.LoginCallback listener) {
        login(mContext, listener);
    }

    /**
     * Every branch calls the listener directly, so it must be non-null. A caller tells a cancel
     * from a failure only by the second argument: "cancel" versus null.
     */
    private LoginInterface createLoginInterface(final Context mContext, final OAuthCallbacks.LoginCallback listener) {
        LoginInterface loginInterface = new LoginInterface() {

            @Override
            public void onLoginSuccess() {
                // The name is fetched from the OAuth user only after success is reported.
                String name = OnlineSourceManager.getInstance(mContext).getOAuth(mContext).getUser().getName();
                listener.onLoginResult(true, name);
            }

            @Override
            public void onLoginFailed() {
                listener.onLoginResult(false, null);
            }

            @Override
            public void onCancel() {
                listener.onLoginResult(false, "cancel");
            }
        };
        return loginInterface;
    }

    public String getUserName(Context context) {
        return OnlineSourceManager.getInstance(context).getOAuth(context).getUserName();
    }

}
