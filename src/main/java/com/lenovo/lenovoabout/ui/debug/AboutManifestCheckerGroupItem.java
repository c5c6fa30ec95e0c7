/*
 * Tells the parent manifest checker which About and feedback activities, receivers, two named
 * values and permissions to look for. The package passed up is the running app's own, taken from
 * the context. All checks are registered in the constructor, and the final step depends on them
 * having run first.
 */
package com.lenovo.lenovoabout.ui.debug;

import android.content.Context;

import com.lenovo.lenovoabout.debug.item.base.ManifestCheckerGroupItem;

public class AboutManifestCheckerGroupItem extends ManifestCheckerGroupItem {

    public AboutManifestCheckerGroupItem(Context context) {
        super("About Manifest 检查", "检查AndroidManifest.xml 中About组件的配置信息", context, context.getPackageName());
        checkActivity("com.lenovo.lenovoabout.LenovoAboutActivity");
        checkActivity("com.lenovo.lenovoabout.LenovoUpdateInfoActivity");
        checkReceiver("com.lenovo.lenovoabout.LenovoNetReceiver");
        checkReceiver("com.lenovo.lenovoabout.UpdateAlarmReceiver");
        checkReceiver("com.lenovo.feedback.FeedbackBroadcastReceiver");
        checkActivity("com.lenovo.feedback.feedback.FeedbackActivity");
        checkActivity("com.lenovo.feedback.feedback.query.MyFeedbackActivity");
        checkActivity("com.lenovo.feedback.setting.SettingsActivity");
        checkActivity("com.lenovo.feedback.editimage.ImageEditActivity");
        checkActivity("com.lenovo.feedback.feedback.im.FeedbackIMActivity");
        checkValue("SUS_APPKEY");
        checkValue("SUS_CHANNEL");

        checkPermission("android.permission.INTERNET");
        checkPermission("android.permission.ACCESS_WIFI_STATE");
        checkPermission("android.permission.ACCESS_NETWORK_STATE");
        checkPermission("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        checkPermission("android.permission.READ_PHONE_STATE");
        checkPermission("android.permission.WAKE_LOCK");
        checkPermission("android.permission.GET_TASKS");
        checkPermission("android.permission.READ_EXTERNAL_STORAGE");
        checkPermission("android.permission.GET_ACCOUNTS");
        checkPermission("android.permission.USE_CREDENTIALS");
        checkPermission("android.permission.READ_LOGS");

        // If none of the checks above added a row, one row saying the check passed is added, so
        // the group never shows empty.
        if (children.isEmpty()) {
            addChild("检查通过", "配置完整...");
        }
    }
}
