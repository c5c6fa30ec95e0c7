/*
 * Static helpers that read package flags, the foreground task's package, an app label, the
 * telephony device id and the serial number from Android system services; each call stands alone
 * and keeps no state.
 */
package com.lenovo.feedback.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceInfo {
    public static boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public static boolean isUpdatedSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    public static boolean isOriginalSystemApp(PackageInfo pInfo) {
        return isSystemApp(pInfo) && !isUpdatedSystemApp(pInfo);
    }

    public static String getTopPackageName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one running task, the most recent; get(0) throws if the list comes back
        // empty.
        RunningTaskInfo task = am.getRunningTasks(1).get(0);
        ComponentName cn = task.topActivity;
        String packageName = cn.getPackageName();
        return packageName;
    }

    /**
     * Get appName
     */
    public static String getAppLabel(Context context, String packageName) throws Exception {
        PackageManager pm = context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept; an unknown
        // name makes getPackageInfo throw NameNotFoundException, which propagates to the caller.
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        String name = (String) packageInfo.applicationInfo.loadLabel(pm);
        return name;
    }
    
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    public static String getSerialNumber() {
        String serial = null;

        try {
            // SystemProperties is not in the public SDK, so its static get(String) is reached by
            // reflection; invoke ignores the receiver for a static method, and any failure leaves
            // serial null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

}
