/*
 * Reports whether the device has a usable network, using ConnectivityManager and falling back to
 * Wi-Fi state when there is no active network.
 */
package com.lenovo.music.onlinesource.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;
        ConnectivityManager connectionManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectionManager.getActiveNetworkInfo();
        if (netInfo != null) {
            // Either connected or merely available counts as usable.
            isNetworkAvailable = netInfo.isConnected() || netInfo.isAvailable();
        } else {
            // Fallback check: Wi-Fi must be enabled and the Wi-Fi NetworkInfo state must be
            // CONNECTED.
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            NetworkInfo.State wifiState = connectionManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState();
            if (wifiManager.isWifiEnabled()
                    && wifiState.equals(NetworkInfo.State.CONNECTED)) {
                isNetworkAvailable = true;
            }
        }

        return isNetworkAvailable;
    }

}
