/*
 * Gathers device and network facts as text for a device report, and keeps one device id for good
 * in LPLocalDataModel. Most getters read Build or the system services directly. The lookups that
 * can fail return a fixed fallback rather than null.
 */
package com.lenovo.pushservice.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lenovo.pushservice.model.LPLocalDataModel;

import java.util.Locale;
import java.util.UUID;

/**
 * Device facts for the device report and the connection rules.
 */
public class LPDevUtil {
	public static boolean isScreenOff(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// With no PowerManager the screen is treated as on.
		return pm != null && !pm.isInteractive();
	}

	public static String getDensityDpi(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example "1080*1920", width first.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getOtaModel() {
		return Build.DEVICE;
	}

	public static String getRomVersion() {
		return Build.DISPLAY;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getOsSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// For example "en_US"; a locale with no country gives "en_".
		return locale == null ? "" : locale.getLanguage() + "_" + locale.getCountry();
	}

	public static String getCurrentNetType(Context context) {
		NetworkInfo info = LPNetworkUtil.getActiveNetwork(context);
		// The type name such as "WIFI" or "MOBILE", or "none" when there is no active network.
		return info == null ? "none" : info.getTypeName();
	}

	public static String getProvidersName(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// An empty string when telephony is missing or the lookup throws.
			return tm == null ? "" : tm.getNetworkOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The stored device id; the first call makes one from ANDROID_ID (or a random id) and stores it.
	 */
	public static synchronized String getDevid(Context context) {
		LPLocalDataModel model = LPLocalDataModel.getInstance(context);
		String devid = model.getDevid();
		if (devid == null || devid.length() == 0) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Without an ANDROID_ID, a random UUID with its hyphens removed, 32 hex characters, is
			// used.
			devid = androidId != null && androidId.length() > 0 ? androidId : UUID.randomUUID().toString().replace("-", "");
			model.saveDevid(devid);
		}
		return devid;
	}
}
