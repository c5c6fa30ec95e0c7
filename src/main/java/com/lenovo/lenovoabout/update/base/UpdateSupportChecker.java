package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * A package can be checked for updates when it is installed and names its update channel or key
 * (SUS_CHANNEL / SUS_APPKEY meta-data).
 */
public class UpdateSupportChecker {
    Context context;

    public UpdateSupportChecker(Context context) {
        this.context = context;
    }

    public boolean isUpdateSupported(String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData != null && (info.metaData.containsKey("SUS_CHANNEL") || info.metaData.containsKey("SUS_APPKEY"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
