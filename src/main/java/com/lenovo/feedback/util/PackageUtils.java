package com.lenovo.feedback.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class PackageUtils {

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    public static String getAppName(Context context, PackageInfo info) {
        return info.applicationInfo == null ? info.packageName
                : String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
    }
}
