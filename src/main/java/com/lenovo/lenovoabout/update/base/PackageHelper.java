/*
 * Checks installation by asking the PackageManager for the package's info with no flags; only
 * NameNotFoundException maps to false, and any other exception reaches the caller.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {
    Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public boolean isAppInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
