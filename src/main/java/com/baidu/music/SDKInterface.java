package com.baidu.music;

/**
 * Told by the SDK when a request was refused for its token, so the app can ask for a new one.
 */
public interface SDKInterface {
    /** The client-credentials (app) token was refused or has expired. */
    void onOrdinaryInvalid();

    /** The signed-in user's token was refused or has expired. */
    void onAccountTokenInvalid();
}
