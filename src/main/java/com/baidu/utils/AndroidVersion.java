/*
 * Reports device details as strings, putting "NULL" in place of missing values. The static methods
 * read Build fields directly. The instance methods use the TelephonyManager fetched in the
 * constructor, so they need a non-null Context. The SDK level is parsed once and then cached.
 */
package com.baidu.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AndroidVersion {

    Context context;

    TelephonyManager telephonyManager;

    public AndroidVersion(Context context) {
        // With a null context both fields stay null, and getPhoneType and getDeviceId then throw
        // NullPointerException.
        if (context != null) {
            this.context = context;
            this.telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * 获取手机型号
     * 
     * @return 手机型号，为空时返回"NULL"
     */
    static public String getModel() {
        String model = Build.MODEL;
        if (model == null || model.length() == 0) {
            model = "NULL";
        }
        return model;
    }

    /**
     * 获取系统版本号
     * 
     * @return 系统版本号，为空时返回"NULL"
     */
    static public String getSystemVersion() {
        String systemVersionCode = Build.VERSION.RELEASE;
        if (systemVersionCode == null || systemVersionCode.length() == 0) {
            systemVersionCode = "NULL";
        }
        return systemVersionCode;
    }

    /**
     * 获取手机类型
     * 
     * @return GSM手机返回"GSM"，否则返回"NULL"
     */
    public String getPhoneType() {
        String phoneType = "NULL";
        // Any type other than GSM, CDMA or none included, gives "NULL".
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            phoneType = "GSM";
        }
        return phoneType;
    }

    /**
     * 
     * @return 获取移动设备id
     */
    public String getDeviceId() {
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = "NULL";
        }
        return deviceId;
    }

    /**
     * -1 means not yet read.
     */
    private static int cachedSdkVersion = -1;

    /**
     * 获取SDK版本号
     * 
     * @return SDK版本号
     */
    static public int getSdkVersion() {
        // The <= 0 test makes the string in Build.VERSION.SDK get parsed on the first call only;
        // later calls return the cached int.
        if (cachedSdkVersion <= 0) {
            cachedSdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return cachedSdkVersion;
    }

}
