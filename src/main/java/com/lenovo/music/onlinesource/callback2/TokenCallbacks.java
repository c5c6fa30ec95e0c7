package com.lenovo.music.onlinesource.callback2;

public interface TokenCallbacks {
    /**
     * Nested so callers refer to it as TokenCallbacks.TokenListener. It gets the outcome of an
     * app-token request: 0 on success, else the error code.
     */
    public interface TokenListener {
        public void onTokenResult(int status);
    }
}
