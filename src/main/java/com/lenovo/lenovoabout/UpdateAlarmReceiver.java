/*
 * Runs a background update check when its broadcast arrives, if the network allows it. onReceive
 * builds fresh helpers from the given context and asks shouldAutoCheck. If the check passes, it
 * clears the stored prompt version code and disables the update prompt on a new inspector. It then
 * starts a check with arguments true and false.
 */
package com.lenovo.lenovoabout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.UpdateInspector;
import com.lenovo.lenovoabout.update.UpdateInspectorImpl;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lenovoabout.update.base.NetworkHelper;

public class UpdateAlarmReceiver extends BroadcastReceiver {

    private NetworkHelper networkHelper;
    private AboutConfig aboutConfig;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("UpdateAlarmReceiver", "onReceive: Auto Check Update");
        // Both fields are assigned on every broadcast before shouldAutoCheck, which reads them.
        networkHelper = new NetworkHelper(context);
        aboutConfig = new AboutConfig(context);
        if (shouldAutoCheck()) {
            resetPromptVersion(context);
            UpdateInspector inspector = new UpdateInspectorImpl(context);
            inspector.disableUpdatePrompt();
            inspector.checkUpdate(true, false);
        }
    }

    /**
     * Clear the last prompted version code.
     */
    void resetPromptVersion(Context context) {
        UpdatePrefHelper updatePrefHelper = new UpdatePrefHelper(context);
        updatePrefHelper.setLastPromtVersionCode(-1);
    }

    /**
     * Decide whether the app should automatically check update or not.
     * 
     * @return true to check update, or false to cancel
     */
    boolean shouldAutoCheck() {
        // No network gives false; with the WiFi-only setting, a non-WiFi connection gives false
        // and WiFi gives true; otherwise any connection gives true.
        if (!networkHelper.isNetworkAvailable()) {
            return false;
        } else if (aboutConfig.isAutoCheckUpdateOnlyWiFi()) {
            return networkHelper.isWifiConnected();
        } else {
            return true;
        }
    }
}
