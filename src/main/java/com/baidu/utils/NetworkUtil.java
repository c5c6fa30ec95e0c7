package com.baidu.utils;

import android.content.Context;

/**
 * Network state check, as DataAcquirer asks it.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
