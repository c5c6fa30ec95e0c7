/*
 * Loads a package's PackageInfo with its activities, receivers, services, requested permissions
 * and meta-data, then answers every lookup against that snapshot. loadPackage must run before the
 * queries. A failed load, for example for an unknown package, sets packageInfo to null, so a later
 * failure also discards an earlier successful load.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Answers whether a package's manifest declares a component, permission or meta-data value. Until
 * loadPackage succeeds, every query answers false or null.
 */
public class ManifestValidator {
    PackageManager packageManager;
    PackageInfo packageInfo;

    public ManifestValidator(Context context) {
        packageManager = context.getPackageManager();
    }

    public void loadPackage(String packageName) {
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                            | PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
        } catch (Exception e) {
            packageInfo = null;
        }
    }

    boolean contains(ComponentInfo[] components, String name) {
        if (components != null) {
            for (ComponentInfo info : components) {
                // info.name holds the fully qualified class name, so callers must pass the full
                // name rather than a relative ".Main".
                if (name.equals(info.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasActivity(String name) {
        return packageInfo != null && contains(packageInfo.activities, name);
    }

    public boolean hasService(String name) {
        return packageInfo != null && contains(packageInfo.services, name);
    }

    public boolean hasReceiver(String name) {
        return packageInfo != null && contains(packageInfo.receivers, name);
    }

    public boolean hasPermission(String name) {
        // Searches requestedPermissions, the permissions the package asks for, not the ones it
        // defines.
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            for (String permission : packageInfo.requestedPermissions) {
                if (name.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The application's meta-data value as text, or null. */
    public String getValue(String name) {
        if (packageInfo == null || packageInfo.applicationInfo == null || packageInfo.applicationInfo.metaData == null) {
            return null;
        }
        Object value = packageInfo.applicationInfo.metaData.get(name);
        // String.valueOf turns non-string meta-data such as an integer 5 or a boolean true into
        // "5" or "true".
        return value == null ? null : String.valueOf(value);
    }
}
