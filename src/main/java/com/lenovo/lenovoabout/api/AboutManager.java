/*
 * Opens LenovoAboutActivity from the stored context, optionally passing a PendingIntent under
 * EXTRA_VERSION_INTRODUCTION. The Intent overload wraps its argument in an immutable activity
 * PendingIntent and delegates to the PendingIntent overload.
 */
package com.lenovo.lenovoabout.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lenovoabout.LenovoAboutActivity;

public class AboutManager {
    public static final String EXTRA_VERSION_INTRODUCTION = "version_introduction";
    Context mContext;

    public AboutManager(Context context) {
        mContext = context;
    }

    public void startAboutActivity() {
        mContext.startActivity(new Intent(mContext, LenovoAboutActivity.class));
    }

    public void startAboutActivity(PendingIntent versionIntroductionIntent) {
        Intent mIntent = new Intent(mContext, LenovoAboutActivity.class);
        // A null argument starts the activity without the extra.
        if (versionIntroductionIntent != null) {
            mIntent.putExtra(EXTRA_VERSION_INTRODUCTION, versionIntroductionIntent);
        }
        mContext.startActivity(mIntent);
    }

    public void startAboutActivity(Intent VersionIntroductionIntent) {
        // With request code 0 and no update flag, an intent that Intent.filterEquals finds equal
        // gets back the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, VersionIntroductionIntent, PendingIntent.FLAG_IMMUTABLE);
        startAboutActivity(pendingIntent);
    }
}
