package com.lenovo.lenovoabout.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * Builds a notification from NotificationCompat.Builder's fields with the platform builder. The
 * when, icon, ticker, defaults and flags already written onto n are carried over.
 */
class HoneycombBuilder {

    static Notification.Builder base(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, RemoteViews contentView, int number, PendingIntent contentIntent,
            PendingIntent fullScreenIntent, Bitmap largeIcon) {
        Notification.Builder b = new Notification.Builder(context)
                .setWhen(n.when)
                .setSmallIcon(n.icon)
                .setTicker(n.tickerText)
                .setDefaults(n.defaults)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentInfo(contentInfo)
                .setContentIntent(contentIntent)
                .setDeleteIntent(n.deleteIntent)
                .setLargeIcon(largeIcon)
                .setNumber(number);
        if (contentView != null) {
            b.setContent(contentView);
        }
        if (fullScreenIntent != null) {
            b.setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
        }
        return b;
    }

    static Notification build(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, RemoteViews contentView, int number, PendingIntent contentIntent,
            PendingIntent fullScreenIntent, Bitmap largeIcon) {
        return base(context, n, contentTitle, contentText, contentInfo, contentView, number, contentIntent,
                fullScreenIntent, largeIcon).build();
    }
}
