package com.baidu.music.oauth;

/**
 * Listeners of the OAuth requests.
 */
public interface OAuthInterface {

    interface onAuthorizeFinishListener {
        /** 0 when the token was saved, otherwise the OAuthException code. */
        void onAuthorizeFinish(int status);
    }
}
