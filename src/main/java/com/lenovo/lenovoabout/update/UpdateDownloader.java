/*
 * Downloads an available update through the SUS library and reports start, progress and completion
 * through overridable hooks. start does nothing if SUS already has a download running. It reuses a
 * file whose length equals the advertised size. Otherwise it marks the package's shared
 * UpdateStatus as downloading, registers itself as the SUS listener and asks SUS to download. SUS
 * events arrive in onUpdateNotification, which returns the status to idle on completion or on the
 * listed failures and calls onComplete with the file or null.
 */
package com.lenovo.lenovoabout.update;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lenovoabout.utils.UpdateInfo;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;

import java.io.File;

public class UpdateDownloader implements SUSListener {
    /**
     * Fixed absolute download directory; getDownloadedFile joins it with the update's file name.
     */
    public static final String DIR_UPDATE = "/mnt/sdcard/SUSdownload/";

    Context mContext;
    File mDownloaded;
    UpdateStatus mUpdateStatus;
    UpdatePrefHelper mUpdatePrefHelper;

    public UpdateDownloader(Context context) {
        this(context, context.getPackageName());
    }

    public UpdateDownloader(Context context, String packageName) {
        // The application context is kept rather than the one passed in.
        mContext = context.getApplicationContext();
        mUpdateStatus = UpdateStatus.getStatus(packageName);
        mUpdatePrefHelper = new UpdatePrefHelper(mContext);
    }

    public void start(UpdateInfo update_info) {
        if (SUS.isVersionUpdateStarted()) {
            Log.e("SUSUpdateDownloader", "start: already downloading.");
        } else {
            try {
                SUS.setSDKPromptDisableFlag(true);
                // A non-numeric Size throws here. The catch below only logs it, so nothing is
                // downloaded and no hook is called.
                long updateSize = Long.parseLong(update_info.Size);
                File downloaded = getDownloadedFile(update_info);
                // When the file is already present with exactly the expected byte count,
                // onComplete is called directly and the status is never set to downloading.
                if (downloaded.exists() && downloaded.length() == updateSize) {
                    Log.e("SUSUpdateDownloader", "start: already download.");
                    onComplete(downloaded);
                } else {
                    mUpdateStatus.markDownloading();
                    onStart();
                    mDownloaded = getDownloadedFile(update_info);
                    SUS.setSUSListener(this);
                    SUS.setNotificationProgressDisableFlag(true);
                    // The download request uses the query result saved in UpdatePrefHelper, not
                    // the update_info argument. Only the file name and size come from update_info.
                    SUS.downloadAppExt(
                            mContext,
                            mUpdatePrefHelper.getLastUpdateInfo().query_result);
                }
            } catch (Exception e) {
                Log.e("SUSUpdateDownloader", "start: error happens.");
                e.printStackTrace();
            }
        }
    }

    public File getDownloadedFile(UpdateInfo update_info) {
        return new File(DIR_UPDATE, update_info.FileName);
    }

    public void onStart() {
        Log.d("SUSUpdateDownloader", "start");
    }

    /**
     * Hooks for subclasses; these defaults only log or do nothing.
     */
    public void onProgress(int rate, long fileSize) {
    };

    public void onComplete(File downloaded) {
        Log.d("SUSUpdateDownloader", "onComplete");
    };

    @Override
    public final void onUpdateNotification(EventType eventType, String message,
            Object reserveParam, long extra) {
        switch (eventType) {
        case SUS_DOWNLOADSTART:
            onStart();
            break;
        case SUS_DOWNLOADPROGRESS:
            // Progress events without a Bundle are ignored. Rate and size are read from the keys
            // "rate" and "filesize".
            if (reserveParam != null) {
                Bundle bundle = (Bundle) reserveParam;
                int rate = bundle.getInt("rate");
                long file_size = bundle.getLong("filesize");
                onProgress(rate, file_size);
            }
            break;
        case SUS_DOWNLOADCOMPLETE:
            mUpdateStatus.markFinished();
            // mDownloaded was set in start before the download began, so it names the expected
            // file.
            onComplete(mDownloaded);
            break;
        case SUS_FAIL_DOWNLOAD_EXCEPTION:
        case SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST:
        case SUS_FAIL_INSUFFICIENTSTORAGESPACE:
        case SUS_FAIL_NETWORKUNAVAILABLE:
            // Every listed failure ends the download the same way, with a null file passed to the
            // hook.
            mUpdateStatus.markFinished();
            onComplete(null);
            break;
        }
    }
}
