/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, all
 * through getActive, so a null context or missing service reads as not connected. The wifi check
 * also needs the active network's type to be TYPE_WIFI, and applyNetworkParams uses that check to
 * decide whether to raise both HTTP timeouts.
 */
package com.baidu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.params.HttpParams;

/**
 * Network state and per-network client settings.
 */
public class NetworkUtils {

    private static NetworkInfo getActive(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActive(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActive(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    /**
     * Slow (mobile) networks get longer timeouts than wifi.
     */
    public static void applyNetworkParams(Context context, HttpParams params) {
        // Wifi, or no params object, leaves the params unchanged; any other case, including no
        // network at all, sets both timeouts to 60000 ms.
        if (params == null || isWifiConnected(context)) {
            return;
        }
        params.setIntParameter("http.connection.timeout", 60 * 1000);
        params.setIntParameter("http.socket.timeout", 60 * 1000);
    }
}
