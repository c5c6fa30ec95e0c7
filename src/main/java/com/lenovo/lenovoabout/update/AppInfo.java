/*
 * Reads installed-package details for one package name through PackageManager and exposes them as
 * public fields: version code and name, label, icon resource, an app key and a channel taken from
 * manifest meta-data. All lookups happen once, in the two-argument constructor; the one-argument
 * constructor uses the caller's own package. If any lookup throws, the exception is printed and
 * the remaining fields keep their defaults, so callers can see null strings and zero numbers.
 * getIcon reads from the stored ApplicationInfo.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.lenovoabout.api.AboutConfig;

public class AppInfo {
    private PackageManager packageManager;
    private ApplicationInfo appInfo;

    public String packageName;
    public int versionCode;
    public String versionName;
    public String label;
    public int iconRes;
    public String appKey;
    public String channel;
    private Context context;

    public AppInfo(Context context) {
        this(context, context.getPackageName());
    }

    /**
     * @return the icon
     */
    public Drawable getIcon() {
        // appInfo stays null when the package lookup in the constructor failed, and this call then
        // throws.
        return appInfo.loadIcon(packageManager);
    }

    public AppInfo(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        AboutConfig aboutConfig = new AboutConfig(context);
        packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    this.packageName, 0);
            appInfo = packageManager.getApplicationInfo(this.packageName,
                    PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            label = appInfo.loadLabel(packageManager) + "";
            iconRes = appInfo.icon;
            // Without meta-data, appKey and channel both stay null.
            if (appInfo != null && appInfo.metaData != null) {
                appKey = appInfo.metaData.getString("SUS_APPKEY");
                channel = aboutConfig.getChannel();
                // The channel is tried in order: meta-data under "Lenovo_" plus the configured
                // channel, then "SUS_CHANNEL", then the device model with spaces replaced by
                // underscores. For example, configured channel "abc" reads key "Lenovo_abc"; if
                // both keys are empty, a model "X Y" gives "X_Y".
                if (!TextUtils.isEmpty(channel)) {
                    channel = appInfo.metaData.getString("Lenovo_" + channel);
                }
                if (TextUtils.isEmpty(channel)) {
                    channel = appInfo.metaData.getString("SUS_CHANNEL");
                }
                if (TextUtils.isEmpty(channel)) {
                    channel = Build.MODEL.replaceAll(" ", "_");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
