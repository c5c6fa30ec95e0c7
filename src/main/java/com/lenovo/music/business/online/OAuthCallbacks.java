/*
 * Declares the callback that carries a login's success flag and user name.
 */
package com.lenovo.music.business.online;

public interface OAuthCallbacks {

    public interface LoginCallback {
        void onLoginResult(boolean isSuccess, String userName);
    }

}
