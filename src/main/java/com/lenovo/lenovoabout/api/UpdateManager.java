/*
 * Front end for checking, downloading and installing an app update for a given package, which
 * defaults to the caller's own package. Update checks go through UpdateInspectorImpl.
 * downloadUpdate() reads the last stored UpdateInfo from UpdatePrefHelper, drives an
 * UpdateDownloader, mirrors its progress into a notification through UpdateNotifier and reports
 * each stage with toasts. The empty onStart, onProgress and onComplete methods are hooks a
 * subclass can override, and each is called from the matching downloader callback before that
 * callback's notification or toast work.
 */
package com.lenovo.lenovoabout.api;

import android.content.Context;
import android.util.Log;

import com.lenovo.lenovoabout.notification.NotificationCompat;
import com.lenovo.lenovoabout.update.AppInfo;
import com.lenovo.lenovoabout.update.UpdateDownloader;
import com.lenovo.lenovoabout.update.UpdateInspector;
import com.lenovo.lenovoabout.update.UpdateInspectorImpl;
import com.lenovo.lenovoabout.update.UpdateNotifier;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lps.sus.SUS;
import com.lenovo.music.R;

import java.io.File;

public class UpdateManager {
    Context mContext;
    String mPackageName;
    UpdateInspector mUpdateInspector;
    UpdatePrefHelper mUpdatePrefHelper;
    UpdateNotifier mNotificationHelper;
    ToastHelper mToastHelper;
    AboutConfig mAboutConfig;

    public UpdateManager(Context context) {
        this(context, context.getPackageName());
    }

    public UpdateManager(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
        mUpdatePrefHelper = new UpdatePrefHelper(context, packageName);
        mUpdateInspector = new UpdateInspectorImpl(mContext, packageName);
        mNotificationHelper = new UpdateNotifier(mContext, packageName);
        mToastHelper = new ToastHelper(mContext);
        mAboutConfig = new AboutConfig(context);
    }

    public void check(boolean show_notification, boolean show_dialog, boolean show_toast) {
        // The show_toast flag is what gets passed to setUpdateEnabled; the other two flags go to
        // checkUpdate.
        mUpdateInspector.setUpdateEnabled(show_toast);
        mUpdateInspector.checkUpdate(show_notification, show_dialog);
    }

    public void checkWithSystemProperties(boolean show_notification, boolean show_dialog, boolean show_toast) {
        // Skips the check entirely after logging an error when either AboutConfig build flag is
        // set or background data is off, so no notification, dialog or toast can follow.
        if (mAboutConfig.isCmcc() || mAboutConfig.isRow() || !mAboutConfig.isBackgroundDataEnabled()) {
            Log.e("UpdateManager", "checkWithSystemProperties: cmcc or row or cta or background data disabled.");
            return;
        }
        mUpdateInspector.setUpdateEnabled(show_toast);
        mUpdateInspector.checkUpdate(show_notification, show_dialog);
    }

    public void downloadUpdate() {
        // There is nothing to download unless an earlier check stored UpdateInfo; when it is null
        // the method logs and returns.
        UpdateInfo updateInfo = mUpdatePrefHelper.getLastUpdateInfo();
        if (updateInfo == null) {
            Log.e("UpdateManager", "downloadUpdate: NON-UpdateInfo Found!");
            return;
        }
        // One builder is shared by the callbacks below, so every notification update keeps the
        // title, icon and ticker set here; the bar starts out indeterminate.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        AppInfo mAppInfo = mUpdateInspector.getAppInfo();
        builder.setAutoCancel(true);
        builder.setContentTitle(mAppInfo.label);
        builder.setTicker(mContext.getString(R.string.SUS_BTN_UPDATINGPROMPT));
        builder.setSmallIcon(mAboutConfig.getUpdateNotificationSmallIcon());
        builder.setProgress(100, 0, true);

        UpdateDownloader downloader = new UpdateDownloader(mContext) {
            @Override
            public void onStart() {
                super.onStart();
                UpdateManager.this.onStart();
                UpdateManager.this.mToastHelper.showToast(R.string.SUS_NOTIFICATION_UPDATINGPROMPT);
                // Re-reads the stored info only to put its FileName into the notification text.
                UpdateInfo updateInfo = UpdateManager.this.mUpdatePrefHelper.getLastUpdateInfo();
                builder.setContentText(updateInfo.FileName);
                UpdateManager.this.mNotificationHelper.showDownloadNotification(builder.build());
            }

            @Override
            public void onProgress(int progress, long totalSize) {
                super.onProgress(progress, totalSize);
                UpdateManager.this.onProgress(progress, totalSize);
                // progress is read as a percentage against the fixed maximum of 100, so 40 draws a
                // 40% bar; the indeterminate flag is turned off from the first report onward.
                builder.setProgress(100, progress, false);
                UpdateManager.this.mNotificationHelper.showDownloadNotification(builder.build());
            }

            @Override
            public void onComplete(File file) {
                UpdateManager.this.onComplete(file);
                // A null file means the download failed: only an error toast follows, and the
                // progress notification is left in place.
                if (file == null) {
                    UpdateManager.this.mToastHelper.showToast(R.string.SUS_MSG_UPDATE_EXCEPTION);
                } else {
                    Log.d("UpdateManager", "downloader.onComplete: " + file.getName());
                    UpdateManager.this.mNotificationHelper.cancelDownloadNotification();
                    UpdateManager.this.mToastHelper.showToast(R.string.SUS_MSG_DOWNLOADCOMPLETE);
                    UpdateManager.this.mToastHelper.showToast(R.string.SUS_NOTIFICATION_INSTALLAPK_NOW);
                    Log.d("UpdateManager", "onComplete: " + file.length());

                    final File final_file = file;
                    // The install runs on a new thread after a 500 ms pause, and an interrupted
                    // sleep is ignored so the install still goes ahead.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                            }
                            SUS.installAppExt(UpdateManager.this.mContext, final_file.getAbsolutePath(), UpdateManager.this.mPackageName, 3);
                        }
                    }.start();
                }
            }
        };
        // start receives a fresh read of the stored UpdateInfo; the null check above applied to an
        // earlier read of the same preference.
        downloader.start(mUpdatePrefHelper.getLastUpdateInfo());
    }

    /**
     * Empty by default; a subclass overrides these three to follow the download stages.
     */
    public void onStart() {
    }

    public void onProgress(int progress, long totalSize) {
    }

    public void onComplete(File file) {
    }
}
