package com.lenovo.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.lenovo.pushservice.util.LPServiceCheckUtil;

/**
 * Builds the intent for the chosen push service and binds it.
 */
class ServiceHelper {
	private final Context mContext;

	ServiceHelper(Context context) {
		mContext = context;
	}

	/**
	 * The PUSHER intent for the given service, or for this app's own service when none was chosen.
	 */
	Intent serviceIntent(LPServiceCheckUtil.ServiceInfo info) {
		Intent intent = new Intent("com.lenovo.action.push.PUSHER");
		if (info != null && info.componentName != null) {
			intent.setComponent(info.componentName);
		} else {
			intent.setPackage(mContext.getPackageName());
		}
		intent.putExtra("pkg", "client_" + mContext.getPackageName());
		return intent;
	}

	boolean bind(Intent intent, ServiceConnection connection) {
		try {
			return mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			DebugLog.error("ServiceHelper", "bindService", e);
			return false;
		}
	}
}
