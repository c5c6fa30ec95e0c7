/*
 * Reports whether the connectivity service has an active network that it marks as available; a
 * connection that is only being set up does not count.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {  
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// A null network info means there is no active network at all.
		if (workinfo == null || !workinfo.isAvailable()) {
			return false;

		}
		return true;
	}

}
