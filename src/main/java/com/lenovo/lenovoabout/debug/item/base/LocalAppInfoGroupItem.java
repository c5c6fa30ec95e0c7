/*
 * Group that describes one installed package. The constructor queries PackageManager and adds
 * children in a fixed order: label, version code, version name, metadata entries, activities,
 * requested permissions, then receivers. It also renames the group after the app's label. The
 * one-argument constructor describes the calling app's own package.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.Set;

public class LocalAppInfoGroupItem extends DebugGroupItem {
    Context context;
    PackageManager packageManager;
    public LocalAppInfoGroupItem(Context context) {
        this(context, context.getPackageName());
    }

    public LocalAppInfoGroupItem(Context context, String package_name) {
        super("本地应用程序", "应用程序相关信息");
        this.context = context;
        packageManager = context.getPackageManager();

        try {
            // If any step throws, such as NameNotFoundException for an unknown package, the empty
            // catch ends the build. The children added so far stay, and the title keeps its
            // default.
            PackageInfo packageInfo = packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES|PackageManager.GET_RECEIVERS|PackageManager.GET_META_DATA|PackageManager.GET_PERMISSIONS);
            ApplicationInfo ai	= packageManager.getApplicationInfo(package_name, PackageManager.GET_META_DATA);
            String name = ai.loadLabel(packageManager) + "";
            this.title = name+"-应用信息";
            addChild("Name", name);
            addChild("VERSION_CODE", packageInfo.versionCode + "");
            addChild("VERSION_NAME", packageInfo.versionName);
            if (ai.metaData != null) {
                Set<String>	sets = ai.metaData.keySet();
                for (String	k : sets) {
                    // Bundle.getString yields null for a value that is not a string, and the
                    // concatenation turns that into the text "null".
                    addChild("metaData." + k, ai.metaData.getString(k) + "");
                }
            }

            if (packageInfo.activities != null) {
                for (ActivityInfo	info : packageInfo.activities) {
                    addChild(lastSegment(info.name), info.name);
                }
            }
            if (packageInfo.requestedPermissions != null) {
                for (String	p : packageInfo.requestedPermissions) {
                    addChild(lastSegment(p), p);
                }
            }
            if (packageInfo.receivers != null) {
                for (ActivityInfo	r : packageInfo.receivers) {
                    addChild(lastSegment(r.name), r.name);
                }
            }
        }catch(Exception e){

        }

    }

    /**
     * Returns the text after the last dot, so "android.permission.INTERNET" gives "INTERNET". A
     * string with no dot gives lastIndexOf -1, so substring(0) returns it whole.
     */
    String lastSegment(String s){return s.substring(s.lastIndexOf(".")+1);}
}
