// Stand-in for the feedback SDK's device information (com.lenovo.RPSFeedback.sdk.config.local),
// which no registry serves: what the device itself reports; identifiers it cannot read are empty.
package com.lenovo.RPSFeedback.sdk.config.local;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocalConfigManager {
    Context context;

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public String getDeviceModel() { return Build.MODEL; }
    public String getSN() { return ""; }
    public String getCPUABI1() { return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : ""; }
    public String getCPUABI2() { return Build.SUPPORTED_ABIS.length > 1 ? Build.SUPPORTED_ABIS[1] : ""; }
    public String getIMEI() { return ""; }
    public String getMAC() { return ""; }
    public String getResolution() { return metrics().widthPixels + "x" + metrics().heightPixels; }
    public String getDeviceId() { return com.lenovo.RPSFeedback.sdk.api.RPSFeedback.getDeviceId(context); }
    public String getDeviceIdType() { return "android_id"; }
    public String getManufacture() { return Build.MANUFACTURER; }
    public String getIMSI() { return ""; }
    public String getDPI() { return String.valueOf(metrics().densityDpi); }
    public String getOsVersion() { return Build.VERSION.RELEASE; }
    public String getBaseBandVersion() { return Build.getRadioVersion(); }
    public String getBuildVersion() { return Build.DISPLAY; }
    public String getLanguage() { return Locale.getDefault().getLanguage(); }
    public String getCountry() { return Locale.getDefault().getCountry(); }
    public String getChannel() { return ""; }
    public String getApplicationToken() { return ""; }
}
