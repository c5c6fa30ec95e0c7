package com.lenovo.lenovoabout.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * As IceCreamSandwichBuilder, plus when-visibility, priority, sub text, actions and the big
 * styles.
 */
class JellyBeanBuilder {
    Notification.Builder b;

    JellyBeanBuilder(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, RemoteViews contentView, int number, PendingIntent contentIntent,
            PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress,
            boolean progressIndeterminate, boolean showWhen, int priority, CharSequence subText) {
        b = HoneycombBuilder.base(context, n, contentTitle, contentText, contentInfo, contentView, number,
                contentIntent, fullScreenIntent, largeIcon)
                .setProgress(progressMax, progress, progressIndeterminate)
                .setShowWhen(showWhen)
                .setPriority(priority)
                .setSubText(subText);
    }

    void addAction(int icon, CharSequence title, PendingIntent intent) {
        b.addAction(icon, title, intent);
    }

    void setStyle(CharSequence bigContentTitle, boolean useSummary, CharSequence summaryText, CharSequence bigText) {
        Notification.BigTextStyle style = new Notification.BigTextStyle(b).setBigContentTitle(bigContentTitle).bigText(bigText);
        if (useSummary) {
            style.setSummaryText(summaryText);
        }
    }

    void setStyle(CharSequence bigContentTitle, boolean useSummary, CharSequence summaryText, ArrayList<CharSequence> lines) {
        Notification.InboxStyle style = new Notification.InboxStyle(b).setBigContentTitle(bigContentTitle);
        if (useSummary) {
            style.setSummaryText(summaryText);
        }
        for (CharSequence line : lines) {
            style.addLine(line);
        }
    }

    void setStyle(CharSequence bigContentTitle, boolean useSummary, CharSequence summaryText, Bitmap bigPicture,
            Bitmap bigLargeIcon, boolean bigLargeIconSet) {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle(b).setBigContentTitle(bigContentTitle).bigPicture(bigPicture);
        if (bigLargeIconSet) {
            style.bigLargeIcon(bigLargeIcon);
        }
        if (useSummary) {
            style.setSummaryText(summaryText);
        }
    }

    Notification build() {
        return b.build();
    }
}
