/*
 * Posts and cancels the update and download notifications for one package. The constructor takes
 * both ids from the shared NotificationIdAllocator, so every notifier for a package uses the same
 * pair, and a new post replaces the previous notification with that id. showUpdateNotification
 * builds a title from the app label and a text with the new version name; tapping it opens
 * LenovoUpdateInfoActivity with the package name. showDownloadNotification posts a notification
 * built by the caller under the download id.
 */
package com.lenovo.lenovoabout.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lenovoabout.LenovoUpdateInfoActivity;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.notification.NotificationCompat;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.music.R;

public class UpdateNotifier {
    Context context;
    NotificationManager notificationManager;
    int updateNotificationId;
    int downloadNotificationId;
    String packageName;
    AboutConfig aboutConfig;
    NotificationIdAllocator idAllocator = NotificationIdAllocator.getInstance();

    public UpdateNotifier(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        aboutConfig = new AboutConfig(this.context);
        // The same package name always yields the same pair, for example 7800 and 7801 for the
        // first package seen.
        updateNotificationId = idAllocator.getNotificationId(packageName);
        downloadNotificationId = idAllocator.getDownloadNotificationId(packageName);
    }

    public void showUpdateNotification(AppInfo local_app,
            UpdateInfo update_info) {
        String contentTitle = local_app.label + " "
                + getString(R.string.SUS_FIND_NEW_VERSION);
        String contentText = getString(R.string.SUS_NEW_VERSION) + ":"
                + update_info.getVersionName();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification when it is tapped.
        builder.setAutoCancel(true);
        builder.setSmallIcon(aboutConfig.getUpdateNotificationSmallIcon());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setTicker(contentTitle);
        // A value of 0 turns off the default sound, vibration and lights.
        builder.setDefaults(0);

        Intent intent = new Intent(context, LenovoUpdateInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("package_name", packageName);
        // The update id doubles as the PendingIntent request code, so each package gets a distinct
        // PendingIntent. FLAG_IMMUTABLE keeps its intent from being changed by the sender.
        builder.setContentIntent(PendingIntent.getActivity(context, updateNotificationId, intent, PendingIntent.FLAG_IMMUTABLE));
        postNotification(updateNotificationId, builder.build());
    }

    public void showDownloadNotification(Notification notification) {
        postNotification(downloadNotificationId, notification);
    }

    String getString(int resId) {
        return this.context.getString(resId);
    }

    public void postNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    /**
     * Only the download notification is cancelled here; the update notification remains until it
     * is tapped or replaced.
     */
    public void cancelDownloadNotification() {
        notificationManager.cancel(downloadNotificationId);
    }
}
