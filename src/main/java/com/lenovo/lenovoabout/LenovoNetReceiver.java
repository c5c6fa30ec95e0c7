/*
 * On each connectivity change broadcast, when a network is available and AboutConfig enables
 * automatic checks on connection, runs an update check with the update prompt disabled. The check
 * is skipped and logged when shouldCheckUpdate declines.
 */
package com.lenovo.lenovoabout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.UpdateInspectorImpl;
import com.lenovo.lenovoabout.update.base.NetworkHelper;

public class LenovoNetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkHelper mNetworkHelper = new NetworkHelper(context);
            AboutConfig mAboutConfig = new AboutConfig(context);

            if (mNetworkHelper.isNetworkAvailable() && mAboutConfig.isAutoCheckUpdateOnWiFiConnected()) {
                Log.d("LenovoNetReceiver", "onReceive: Auto Check Update");

                UpdateInspectorImpl mUpdateInspector = new UpdateInspectorImpl(context);

                // The prompt is disabled before shouldCheckUpdate and checkUpdate are called, so
                // any check started here runs without it.
                mUpdateInspector.disableUpdatePrompt();
                if (mUpdateInspector.shouldCheckUpdate()) {
                    mUpdateInspector.checkUpdate(true, false);
                } else {
                    Log.d("LenovoNetReceiver","Two soon to check update.");
                }
            }
        }
    }
}
