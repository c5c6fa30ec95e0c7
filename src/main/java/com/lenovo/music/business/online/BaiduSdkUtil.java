/*
 * Static helpers over the OAuth object of OnlineSourceManager. One gives a synchronous expiry
 * check; the other runs an asynchronous token validation and turns its integer result into a
 * boolean ValidateListener callback. It also holds default bitrate and quality values.
 */
package com.lenovo.music.business.online;

import android.content.Context;
import android.util.Log;

import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.callback2.TokenCallbacks.TokenListener;

public class BaiduSdkUtil {

    public static String defaultBitrate = "128";
    public static int defaultQuality = 1;

    public interface ValidateListener {
        void onValidateResult(boolean isSuccess);
    }

    /**
     * True whenever the stored token expiry is positive; zero or a negative value counts as no
     * valid authorization.
     */
    public static boolean isAuthValid(Context context) {
        long expiredTime = OnlineSourceManager.getInstance(context).getOAuth(context).getTokenExpiry();
        if (expiredTime > 0l) {
            return true;
        }

        return false;
    }

    public static void validateOAuth(Context context, final ValidateListener listener) {
        Log.i("BaiduSDKUtil", "[validateOnlineOAuth()] <listener=" + listener + ">");
        OnlineSourceManager.getInstance(context).getOAuth(context).validateToken(new TokenListener() {
            @Override
            public void onTokenResult(int result) {
                // Result 0 means success and every other code reports false; a null listener is
                // allowed and the result is then dropped.
                switch (result) {
                case 0:
                    if (listener != null) {
                        listener.onValidateResult(true);
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onValidateResult(false);
                    }
                    break;
                }
            }
        });
    }

}
