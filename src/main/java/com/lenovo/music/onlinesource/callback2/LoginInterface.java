package com.lenovo.music.onlinesource.callback2;

/**
 * The outcome of a sign-in: success, failure or cancel.
 */
public interface LoginInterface {
    public void onLoginSuccess();

    public void onLoginFailed();

    public void onCancel();
}
