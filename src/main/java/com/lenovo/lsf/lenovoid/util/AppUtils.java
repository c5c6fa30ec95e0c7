/*
 * Static helpers for converting units, reading manifest meta-data, loading a localized country
 * list from raw JSON resources, checking account strings, detecting whether related packages are
 * installed, fingerprinting a signing certificate, and reading SIM and settings state. The methods
 * share no state beyond the log tag. Each takes a Context or plain values and mostly answers null
 * or false on failure instead of throwing. getCertificateFingerprint passes the extracted modulus
 * text to md5Hex, and getSettingsFlag reads a system setting whose key getDateTag builds from the
 * current date.
 */
package com.lenovo.lsf.lenovoid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.ui.widget.LocationInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    private AppUtils() {
    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, which rounds positive
     * results to the nearest pixel; for example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the named entry from this app's manifest meta-data and converts it with toString, so a
     * numeric entry comes back as its decimal text. Returns null when the entry is absent, the
     * package lookup fails or anything else throws.
     */
    public static String getMetaData(String name, Context mContext) {
        String value = null;
        try {
            PackageManager manager = mContext.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                value = metaData.get(name).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {
            value = null;
        }
        return value;
    }
    
    /**
     * Parses a raw JSON resource whose top-level "countrylist" array holds objects with "id" and
     * "name" strings. On any failure the error is printed and the entries parsed so far are
     * returned, so the list can be empty or partial but is never null.
     */
    public static ArrayList<LocationInfo> loadAddressList(Context context) {
        ArrayList<LocationInfo> locationInfolist = new ArrayList<LocationInfo>();
        InputStream in = null;
        try {
            String lang = DeviceInfo.getLanguage(context);
            // The listed region-specific tags map to resource suffixes with an "_r" region part,
            // and "ja" is kept as it is.
            if (lang.equals("zh-CN")) {
                lang = "zh_rcn";
            } else if (lang.equals("zh-TW")) {
                lang = "zh_rtw";
            } else if (lang.equals("zh-HK")) {
                lang = "zh_rhk";
            } else if (lang.equals("ro-RO")) {
                lang = "ro_rro";
            } else if (lang.equals("ja")) {
                lang = "ja";
            } else {
                // Any other tag is cut to its first two characters, so "fr-FR" selects
                // addresslist_fr.
                lang = lang.substring(0, 2);
            }
            int fileID = context.getResources().getIdentifier(("addresslist_"+lang), "raw", context.getPackageName());
            // getIdentifier returns 0 when no resource of that name exists, so an unsupported
            // language falls back to the English list.
            if (fileID == 0) {//language not exist
                fileID = context.getResources().getIdentifier("addresslist_en", "raw", context.getPackageName());
            }
            in = context.getResources().openRawResource(fileID);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            String res = EncodingUtils.getString(buffer, "UTF-8");
            JSONObject jsonObj =  new JSONObject(res);
            JSONArray jsonArray = jsonObj.getJSONArray("countrylist");
            int len = jsonArray.length();
            for(int i = 0;i < len; i++) {
                jsonObj = jsonArray.getJSONObject(i);
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setId(jsonObj.getString("id"));
                locationInfo.setName(jsonObj.getString("name"));
                locationInfolist.add(locationInfo);
            }
            // The stream is closed here on success; the catch block closes it when parsing fails.
            in.close();
        } catch (Exception e) {
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            e.printStackTrace();
        }
        return locationInfolist;
    }

    /**
     * Accepts either "1" followed by exactly ten digits, or an email-like string: word characters
     * joined by -, +, . or an apostrophe, then an @, then a dotted domain. matches() requires the
     * whole input to fit one of these two forms. Any exception, such as one caused by a null name,
     * is logged and reported as false.
     */
    public static boolean isValidAccount(String userName) {
        try {
            String check = "^1[0-9]{10}|\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(userName);
            return matcher.matches();
        } catch (Exception e) {
            Logger.d(TAG, "Check userName fail" + e);
            return false;
        }
    }

    /**
     * Returns true only when all of these hold: this app is not itself the package that
     * isSelfPackage names, that package is installed and enabled, and its versionName does not
     * start with any listed prefix. A missing package makes getPackageInfo throw, and the catch
     * turns that into false.
     */
    public static boolean isLenovoIdInstalled(Context context) {
        boolean b = false;
        try {
            if (!isSelfPackage(context)) {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo("com.lenovo.lsf",
                                PackageManager.GET_SIGNATURES);
                if (packageInfo != null
                        && !packageInfo.applicationInfo.enabled) {
                    b = false;
                } else if (packageInfo == null
                        || packageInfo.versionName.startsWith("V3.5.")
                        || packageInfo.versionName.startsWith("V4.0.0.")
                        || packageInfo.versionName.startsWith("V4.0.5.")) {
                    b = false;
                } else {
                    b = true;
                }
            }
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which gives
     * the usual false path.
     */
    public static boolean isPushEngineInstalled(Context ctx) {
        try {
            PackageInfo pkginfo;
            pkginfo = ctx.getPackageManager().getPackageInfo(
                    "com.lenovo.leos.pushengine", PackageManager.GET_ACTIVITIES);
            if ((pkginfo != null) && (pkginfo.packageName != null)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Performs the same installed-package check as isPushEngineInstalled, but for a different
     * package name.
     */
    public static boolean isPushSettingInstalled(Context ctx) {
        try {
            PackageInfo pkginfo;
            pkginfo = ctx.getPackageManager().getPackageInfo(
                    "com.lenovo.leos.pushsetting",
                    PackageManager.GET_ACTIVITIES);
            if ((pkginfo != null) && (pkginfo.packageName != null)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Parses the bytes as an X.509 certificate and hashes the modulus text of its public key with
     * md5Hex. The modulus is cut from the key's toString output, taking the text after "modulus: "
     * up to the next newline or after "modulus=" up to the next comma. If neither label appears
     * after position 0, the whole string is hashed. Returns null when the bytes are not a valid
     * certificate.
     */
    public static String getCertificateFingerprint(byte[] signature) {
        CertificateFactory certFactory;
        try {
            certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            String publickey = cert.getPublicKey().toString();
            Logger.debug(TAG, "publickey:" + publickey);
            int sub = publickey.indexOf("modulus: ");
            if (sub > 0) {
                publickey = publickey.substring(sub + "modulus: ".length(),
                        publickey.indexOf("\n",
                                publickey.indexOf("modulus:")));
            } else {
                sub = publickey.indexOf("modulus=");
                if (sub > 0) {
                    publickey = publickey.substring(
                            sub + "modulus=".length(),
                            publickey.indexOf(",", publickey.indexOf("modulus=")));
                    Logger.debug(TAG, "sub publickey:" + publickey);
                }
            }
            return md5Hex(publickey);
        } catch (CertificateException e) {
            Logger.error(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Only checks for an "@" anywhere in the text; null gives false.
     */
    public static boolean isEmail(String name) {
        if (name != null) {
            return name.contains("@");
        }
        return false;
    }

    /**
     * Null or empty input counts as a USS code. Otherwise the first three characters are compared
     * to "USS" ignoring case, so "ussX" gives true.
     */
    public static boolean isUssCode(String result) {
        if (TextUtils.isEmpty(result)) {
            return true;
        }
        return result.substring(0, 3).equalsIgnoreCase("USS");
    }

    /**
     * Compares this app's package name with the fixed package name that isLenovoIdInstalled also
     * queries.
     */
    public static boolean isSelfPackage(Context context) {
        return "com.lenovo.lsf".equals(context.getPackageName());
    }

    /**
     * Reads an integer stored in system settings under the current getDateTag key, with 0 as the
     * default when none is stored. Because the key changes with the date, the flag is effectively
     * per day.
     */
    public static int getSettingsFlag(Context context) {
        int settings = Settings.System.getInt(context.getContentResolver(), getDateTag(), 0);
        return settings;
    }

    /**
     * Appends year, month and day to a fixed prefix as unpadded numbers with no separators.
     * Calendar.MONTH counts from 0, so January contributes 0.
     */
    public static String getDateTag() {
        Calendar c = Calendar.getInstance();
        StringBuilder tag = new StringBuilder("LenovoID_");
        tag.append(c.get(c.YEAR)).append(c.get(c.MONTH))
                .append(c.get(c.DATE));
        return tag.toString();
    }

    /**
     * Returns 16 hex characters taken from the MD5 digest of the UTF-8 bytes of str. Returns null
     * if MD5 or UTF-8 is unavailable.
     */
    private static String md5Hex(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, e.getMessage());
        }
        if (md != null) {
            try {
                md.update(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            byte[] encodedPassword = md.digest();
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < encodedPassword.length; i++) {
                // Pads bytes below 0x10 with a leading zero so each of the 16 digest bytes yields
                // exactly two hex digits; for example, 0x0a becomes "0a".
                if ((encodedPassword[i] & 0xff) < 0x10) {
                    buffer.append("0");
                }
                buffer.append(Long.toString(encodedPassword[i] & 0xff, 16));
            }
            // Keeps characters 8 through 23 of the 32-character hex string, which is the middle
            // half of the digest.
            return buffer.toString().substring(8, 24);
        } else {
            return null;
        }
    }

    /**
     * The SIM country code is read only when the SIM is ready; in any other state the result is
     * null.
     */
    public static String getSimCountryCode(Context context) {
        String ret = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getSimState();
        if(state == TelephonyManager.SIM_STATE_READY) {
            ret = tm.getSimCountryIso();
        }
        return ret;
    }
    
}
