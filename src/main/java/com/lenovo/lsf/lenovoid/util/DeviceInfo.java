/*
 * Static helpers that gather device and app facts for requests. Device type and device id are each
 * resolved once and cached. Both first read the single "type=id" line of a device.cfg file in
 * another package's data directory. Failing that, they probe in the same order: IMEI, then the
 * serial number on devices from one manufacturer, then the Wi-Fi MAC. If the id is still empty,
 * getDeviceUuid reuses or creates a random id kept in system settings. The other methods read
 * build constants, telephony and package versions, and the source string can be overridden through
 * setSourceInfo.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;

/**
 * @description 设备信息
 */
public class DeviceInfo {

    /**
     * These are filled on the first successful call and never cleared, so later changes to
     * device.cfg or the hardware go unseen for the life of the process. volatile makes the writes
     * visible across threads, but concurrent first calls may each compute a value.
     */
    private static volatile String uuidCache = null;
    private static volatile String deviceTypeCache = null;
    /**
     * When set, this replaces the computed source string; while null, getSourceInfo builds the
     * string on every call.
     */
    private static String sourceInfo = null;

    /**
     * 读取IMEI号
     */
    public static String getImei(Context context) {

        // Reads the first SIM slot, index 0.
        return getImeiBySim(context, 0);
    }

    /**
     * 获取硬件的SN号
     */
    public static String getSerialNumber() {

        // Reads Build.SERIAL only on API level 9 and above, with newlines stripped. A blank or
        // whitespace-only serial gives null.
        String serialNum = null;
        try {
            if (android.os.Build.VERSION.SDK_INT > 8) {
                if (Build.SERIAL != null && Build.SERIAL.trim().length() > 0) {
                    serialNum = Build.SERIAL.replaceAll("\n", "");
                }
            }
        } catch (Exception e) {
        }

        return serialNum;
    }

    /**
     * 获取wifi网卡的物理地址
     */
    private static String getWifiMacAddress(Context context) {

        // Returns the MAC from the current connection info, or null when there is none.
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            String macAddr = wifiInfo.getMacAddress();
            return macAddr;
        }
        return null;
    }

    /**
     * 返回设备类型，优先读取数据文件，否则根据自身判断
     */
    public static String getDeviceType(Context context) {

        // 缓存
        if (deviceTypeCache != null) {
            return deviceTypeCache;
        }

        BufferedReader bw = null;
        try {
            PackageManager pm = context.getPackageManager();
            // The part before the first "=" is the type, e.g. "imei=123" gives "imei". A missing
            // file falls back to resolveDeviceType, as does any exception such as the package not
            // being installed. An empty file leaves the cache null, so null is returned and the
            // next call tries again.
            String filepath = pm
                    .getApplicationInfo("com.lenovo.lsf",PackageManager.GET_META_DATA).dataDir
                            + "/files/device.cfg";
            File f = new File(filepath);
            if (!f.exists()) {
                deviceTypeCache = resolveDeviceType(context);
                return deviceTypeCache;
            }
            bw = new BufferedReader(new FileReader(f));
            String id = null;
            if ((id = bw.readLine()) != null) {

                String[] idarr = id.split("=");
                deviceTypeCache = idarr[0];
                return deviceTypeCache;
            }

        } catch (Exception e) {
            deviceTypeCache = resolveDeviceType(context);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                    bw = null;
                } catch (Exception e) {
                }
            }

        }
        return deviceTypeCache;
    }

    /**
     * 通过IMEI和MAC地址产生一个代表设备的UUID
     */
    public static String getDeviceUuid(Context context) {

        if (uuidCache != null) {
            return uuidCache;
        }
        BufferedReader bw = null;
        try {
            // The part after "=" is the id, e.g. "imei=123" gives "123". A line without "=" throws
            // on idarr[1], is caught and falls back to resolveDeviceId. An empty file leaves the
            // cache null for the check below.
            PackageManager pm = context.getPackageManager();
            String filepath = pm.getApplicationInfo("com.lenovo.lsf",
                            PackageManager.GET_META_DATA).dataDir
                            + "/files/device.cfg";
            File f = new File(filepath);
            if (!f.exists()) {
                uuidCache = resolveDeviceId(context);
            } else {
                bw = new BufferedReader(new FileReader(f));
                String id = null;
                if ((id = bw.readLine()) != null) {
                    String[] idarr = id.split("=");
                    uuidCache = idarr[1];
                }
            }

        } catch (Exception e) {
            uuidCache = resolveDeviceId(context);
        } finally {

            if (bw != null) {
                try {
                    bw.close();
                    bw = null;
                } catch (Exception e) {
                }
            }

        }
        // If the cfg file and the probes give nothing, the id stored in system settings is reused.
        // Otherwise a random UUID has its four dashes removed (36 characters become 32) and is
        // written back, so later reads return the same value.
        if (uuidCache == null || uuidCache.isEmpty()) {
            uuidCache = Settings.System.getString(context.getContentResolver(),"com.lenovo.lsf.uuid");
            if (uuidCache == null) {
                uuidCache = UUID.randomUUID().toString().replace("-", "");
                Settings.System.putString(context.getContentResolver(),"com.lenovo.lsf.uuid", uuidCache);
            }
        }
        return uuidCache;
    }

    public static String getSubscriberId(Context context) {

        TelephonyManager telephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Appending "" turns a null subscriber id into the string "null" rather than returning
        // null.
        String subscrible = telephonyMgr.getSubscriberId() + "";
        return subscrible;
    }

    /**
     * 返回设备制造商名称
     */
    public static String getManufacturer(Context context) {

        return Build.MANUFACTURER;
    }

    /**
     * 返回设备型号
     */
    public static String getModel(Context context) {

        return Build.MODEL;
    }

    public static String getOsName(Context context) {

        return "Android";
    }

    public static String getOsVersion(Context context) {

        return Build.VERSION.RELEASE;
    }

    public static String getSourceInfo(Context context){
        
        // Without an override this builds "android:<package>-<versionName>", e.g.
        // "android:com.example.app-1.0". The version is "unknown" if the lookup fails, and the
        // result is not stored.
        if(sourceInfo == null)
        {
            String packageName = context.getPackageName();
            String version = "unknown";
            try
            {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                version = info.versionName;
            }
            catch (Exception e)
            {
            }
            return "android:" + packageName + "-" + version;
            
        } else{
            return sourceInfo;
        }
        
    }
    
    public static void setSourceInfo(String sourceInfo){
        DeviceInfo.sourceInfo = sourceInfo;
    }

    /**
     * 返回系统的语言和地区 合成到一起 zh-CN
     */
    public static String getLanguage(Context context) {

        // Replaces underscores in the locale's string form with hyphens, e.g. zh_CN gives zh-CN
        // and en_US_POSIX gives en-US-POSIX.
        Configuration config = context.getResources().getConfiguration();
        String country = config.locale.toString();
        return country.replace('_', '-');
    }

    public static String getDeviceCategory(Context context) {

        return "unknown";
    }

    public static String getDeviceFamily(Context context) {

        return "unknown";
    }

    /**
     * 获取应用程序版本名称
     * 
     * @return 当前应用的版本名称
     */
    public static String getAppVersionName(Context context) {

        // Returns "" if this package's own info cannot be found.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                            context.getPackageName(), PackageManager.GET_SIGNATURES);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

    }
    /**
     * 获取SDK版本号
     * 
     * @return SDK版本号
     */
    public static String getSdkVersion() {
        return "SDKV4.2.0020140606";

    }

    /**
     * 判定微博是否已安装并且进行SSO登录
     * 
     * @return 是否支持SSO登录
     */
    public static boolean isWeiboSsoSupported(Context context) {
        // Checked only when AppUtils.isSelfPackage is true. The first two dot-separated numbers of
        // the client version must be at least 3.3: "3.2.1" gives false, while "3.3" and "4.0" give
        // true. A single-part or non-numeric version gives false.
        boolean canWeiSsoLogin = false;

        if (AppUtils.isSelfPackage(context)) {
            Log.d("DeviceInfoUtil", " canWeiSsoLogin"); 
            String weiboversion = getWeiboVersionName(context) ;
            Log.d("DeviceInfoUtil", " canWeiSsoLogin :  weibo client version " + weiboversion) ;
            if (weiboversion != null) {
                    
                try {
                    String[] versionNums = weiboversion.split("\\.");
                    if(versionNums!=null&&versionNums.length!=0&&versionNums.length>=2){
                        int firstversionnum = Integer.parseInt(versionNums[0]);
                        int secondversionnum = Integer.parseInt(versionNums[1]);
                        Log.d("DeviceInfoUtil","split"+firstversionnum); 
                        Log.d("DeviceInfoUtil","split"+secondversionnum);         
                        if (firstversionnum > 3) {
                            canWeiSsoLogin = true;
                        } else if (firstversionnum == 3 && secondversionnum >= 3) {
                            canWeiSsoLogin = true;
                        }
                    }
                } catch (Exception e) {
                }
            }

        }

        return canWeiSsoLogin;

    }

    /**
     * 判定qq是否已安装用于选择QQ登录类型
     */
    public static boolean isQqInstalled(Context context) {
        // True only when the package is found and its versionName is non-empty. A lookup failure
        // is printed and gives false, and so does a null versionName, whose exception is caught.
        boolean isQqInstalled = false;
        if (AppUtils.isSelfPackage(context)) {
            try {

                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo("com.tencent.mobileqq",
                                PackageManager.GET_SIGNATURES);
                if (packageInfo != null && !packageInfo.versionName.isEmpty()) {
                    isQqInstalled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isQqInstalled;
    }

    /**
     * 获取微博版本的名称
     */
    private static String getWeiboVersionName(Context context) {

        // Returns null when the package is not installed.
        String versionName = null;

        try {

            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.sina.weibo",
                            PackageManager.GET_SIGNATURES);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    private static String getImeiBySim(Context context, int sim) {

        // Tries three sources in order until one is non-empty: SimInfo for the slot, then a
        // reflective getDeviceIdGemini(int) on TelephonyManager whose failures are ignored, then
        // the standard getDeviceId, which may still return null.
        String didNew = SimInfo.getInstance(context).getDeviceId(sim);

        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (didNew == null || didNew.length() == 0) {
            try {
                String methodName = "getDeviceIdGemini";
                Class<?>[] cArg = new Class[1];
                cArg[0] = int.class;
                Integer indexObj = sim;
                String result = (String) ReflectUtil.invokeMethod(telManager,
                        methodName, cArg, indexObj);
                didNew = result;
            } catch (Exception e) {
            }

        }

        if (didNew == null || didNew.length() == 0) {
            didNew = telManager.getDeviceId();
        }

        return didNew;
    }

    /**
     * 判断应该获取设备的哪个值
     */
    private static String resolveDeviceType(Context context) {

        // Follows the same order as resolveDeviceId so the reported type matches the id sent with
        // it. Any non-null IMEI, even an empty one, gives "imei". Otherwise a matching
        // manufacturer with a serial other than "unknown" gives "sn", and anything else gives
        // "mac".
        String deviceType = null;
        String did = getImei(context);
        if (did != null) {
            deviceType = "imei";
        } else {
            String manufacture = Build.MANUFACTURER.toLowerCase(Locale.US);
            if (manufacture != null && manufacture.toLowerCase(Locale.US).indexOf("lenovo") >= 0) {
                did = getSerialNumber();
                if (did != null && !did.equalsIgnoreCase("unknown")) {
                    deviceType="sn";
                    return deviceType;
                }
            } 
            deviceType = "mac";
        }
        return deviceType;
    }

    /**
     * 根据当前的设备类型获得相应的设备信息
     */
    private static String resolveDeviceId(Context context) {
        // The MAC fallback can be null; getDeviceUuid then replaces it with the id kept in system
        // settings.
        String uuid = getImei(context);
        if (uuid == null ) {
            String manufacture = Build.MANUFACTURER.toLowerCase(Locale.US);
            if (manufacture != null && manufacture.toLowerCase(Locale.US).indexOf("lenovo") >= 0) {
                uuid = getSerialNumber();
                if (uuid != null && !uuid.equalsIgnoreCase("unknown")) {
                    return uuid;
                }
            } 
            uuid = getWifiMacAddress(context);
        }
        
        return uuid;
    }

}
