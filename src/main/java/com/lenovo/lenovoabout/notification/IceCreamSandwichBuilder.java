package com.lenovo.lenovoabout.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * As HoneycombBuilder, plus the progress bar.
 */
class IceCreamSandwichBuilder {

    static Notification build(Context context, Notification n, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, RemoteViews contentView, int number, PendingIntent contentIntent,
            PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate) {
        return HoneycombBuilder.base(context, n, contentTitle, contentText, contentInfo, contentView, number,
                contentIntent, fullScreenIntent, largeIcon)
                .setProgress(progressMax, progress, progressIndeterminate).build();
    }
}
