/*
 * Answers connectivity questions from ConnectivityManager's active network, treating a missing
 * active network as no network.
 */
package com.lenovo.feedback.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static NetworkInfo getActiveNetwork(Context mContext) {
        ConnectivityManager cm = 
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network; every caller checks for that.
        NetworkInfo netwokInfo = cm.getActiveNetworkInfo();
        return netwokInfo;
    }

    public static boolean isNetworkAvailable(Context mContext) {
        NetworkInfo result = getActiveNetwork(mContext);
        // Available only means connectivity is possible, a weaker test than isNetworkConnected's
        // established link.
        return (result != null ? result.isAvailable() : false);
    }

    public static boolean isNetworkConnected(Context mContext) {
        NetworkInfo result = getActiveNetwork(mContext);
        return (result != null ? result.isConnected() : false);
    }

    public static boolean isWifiConnected(Context mContext) {
        try {
            NetworkInfo ni = getActiveNetwork(mContext);
            if (ni != null) {
                // Only the active network's type is tested, not its connected state; null, another
                // type or any exception gives false.
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }

        return false;
    }
    
}
