/*
 * Finds a package's running process by its name among the running processes.
 */
package com.lenovo.pushservice.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class LPProcessUtil {
	/** The running process named after the package, or null. */
	public static ActivityManager.RunningAppProcessInfo getProcessInfo(Context context, String pkg) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				// An exact name match, so a separate process such as "pkg:remote" is not found.
				if (pkg.equals(info.processName)) {
					return info;
				}
			}
		}
		return null;
	}
}
