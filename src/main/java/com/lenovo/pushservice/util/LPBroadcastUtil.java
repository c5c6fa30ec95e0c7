/*
 * Stops another package's push service through its component name, logging any failure instead of
 * throwing it.
 */
package com.lenovo.pushservice.util;

import android.content.Context;
import android.content.Intent;

public class LPBroadcastUtil {
	/** Stops another package's push service by its component. */
	public static void stopService(Context context, LPServiceCheckUtil.ServiceInfo info) {
		// Without a component the intent has no target, so nothing is done.
		if (info == null || info.componentName == null) {
			return;
		}
		try {
			Intent intent = new Intent("com.lenovo.action.push.PUSHER");
			intent.setComponent(info.componentName);
			context.stopService(intent);
		} catch (Exception e) {
			LPLogUtil.error("LPBroadcastUtil", "stopService", e);
		}
	}
}
