package com.lenovo.music.onlinesource.util;

import android.content.Context;

public abstract class NetworkChecker {

    /**
     * error logic is in {@link #onResult(boolean, int)}
     */
    public void check(Context context) {
        // Reports synchronously on the calling thread: -900 when offline, -1 when a network is
        // usable.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            onResult(false, -900);
            return;
        }
        onResult(true, -1);
    }

    /**
     * Re-check the network
     */
    public void recheck(Context context) {
        check(context);
    }

    /**
     * This method will be called after check.
     * If network is fine, the error code value is -1,
     * otherwise -900.
     *
     * @param ok
     * @param errorCode
     */
    public abstract void onResult(boolean ok, int errorCode);

}
