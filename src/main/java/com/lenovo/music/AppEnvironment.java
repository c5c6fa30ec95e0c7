/*
 * Answers process-wide questions about the build channel and the device so that screens and
 * services can turn features on or off. The channel category is read from the package's
 * SUS_CHANNEL manifest metadata and kept in a static field, so every instance sees the same value.
 * Most feature checks reduce to one of three tests: whether that category is LITE, whether the
 * device property reports a tablet, or which model string matches. The same object also holds
 * launch counters and sleep-timer counters that other code sets and reads.
 */
package com.lenovo.music;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.SystemProperties;

import com.lenovo.music.channel.LaunchTracker;

/**
 * 正在运行的所有 Activity 共享的全局属性。
 */
public class AppEnvironment {

	/**
	 * UNKNOWN means not detected yet or detection failed; NONE means the manifest metadata exists
	 * but has no SUS_CHANNEL entry.
	 */
	public static enum AppCategory {
		APP_CATE_UNKNOWN,
		APP_CATE_NONE,
		APP_CATE_COMMON,
		APP_CATE_LITE,
		APP_CATE_HD
	}
	private final Context appContext;
	/**
	 * Static, so a category detected through one instance is shared by all, and it stays UNKNOWN
	 * until initAppCategory finds a value.
	 */
	private static AppCategory appCategory = AppCategory.APP_CATE_UNKNOWN;
	private LaunchTracker statsHelper;
	private int launchTimes = -1;
	private int remainingTimes = 0;
	/* 定时关闭：界面上选的分钟数，已排定的总分钟数，已过的分钟数 */
	private int timerMinutes = 0;
	/**
	 * sleepTotal is the scheduled length in minutes and sleepCount the minutes counted so far;
	 * startSleepTimer resets them together.
	 */
	private int sleepTotal = 0;
	private int sleepCount = 0;
	private int stopAfterSongs = 0;
	
	public AppEnvironment(Context context) {
		this.appContext = context;
		this.statsHelper = new LaunchTracker(context);
	}
	
	public static boolean isLenovoP70() {
    	boolean ret = false;
        if (Build.MODEL.contains("Lenovo P70")) {
            ret = true;
        }
        return ret;
    }
	
	public static boolean isBackgroundDataEnabled() {
		// The property defaults to "true", so only the exact lowercase string "false" turns
		// background data off; a missing value or any other value counts as enabled.
		return !"false".equals(android.os.SystemProperties.get("persist.backgrounddata.enable", "true"));
	}
	
	private void setAppCategory(AppCategory appCategory) {
		AppEnvironment.appCategory = appCategory;
	}
	
	public AppCategory getAppCategory() {
		return appCategory;
	}
	
	public void initAppCategory(Context context) {
		// Detection runs only while the category is UNKNOWN, so a success sticks for the process.
		// A failure leaves UNKNOWN and lets a later call try again; failures are a null context, a
		// package not found, no metadata, or an unrecognised channel value.
		if (AppCategory.APP_CATE_UNKNOWN == appCategory) {
			setAppCategory(detectAppCategory(context));
		}
	}
	
	private AppCategory detectAppCategory(Context context) {
		AppCategory ret = AppCategory.APP_CATE_UNKNOWN;
		if (null != context) {
			PackageManager packageManager = context.getPackageManager();
			String packName = context.getPackageName();
			try {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packName, PackageManager.GET_META_DATA);
				if (null != applicationInfo && null != applicationInfo.metaData) {
					String channelKey = applicationInfo.metaData.getString("SUS_CHANNEL");
					if (null != channelKey) {
						// Matching ignores case, e.g. "Lite" gives APP_CATE_LITE and "hd" gives
						// APP_CATE_HD, while a value such as "pro" matches none of the three and
						// returns UNKNOWN.
						if (channelKey.equalsIgnoreCase("common")) {
							ret = AppCategory.APP_CATE_COMMON;
						} else if (channelKey.equalsIgnoreCase("lite")) {
							ret = AppCategory.APP_CATE_LITE;
						} else if (channelKey.equalsIgnoreCase("HD")) {
							ret = AppCategory.APP_CATE_HD;
						}
					} else {
						ret = AppCategory.APP_CATE_NONE;
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public boolean isOnlineEnabled() {
		return true;
	}
	
	public boolean isNotLite() {
		// UNKNOWN, NONE, COMMON and HD all count as not lite; only LITE returns false.
		boolean ret = true;
		if (getAppCategory() == AppCategory.APP_CATE_LITE) {
			ret = false;
		}
		return ret;
	}
	
	public boolean canRunInBackground() {
		// Because isOnlineEnabled returns true, this reduces to isBackgroundDataEnabled, and the
		// lite check applies only on the other branch.
		return isOnlineEnabled() ? isBackgroundDataEnabled() : isNotLite() && isBackgroundDataEnabled();
	}
	
	public boolean canBackgroundSync() {
		return isOnlineEnabled() ? isBackgroundDataEnabled() : isNotLite() && isBackgroundDataEnabled();
	}
	
	public boolean isTablet() {
		// Any value other than "tablet" makes the device count as a phone through isPhone.
		return SystemProperties.get("ro.lenovo.device").equals("tablet");
	}

	public boolean isLenovoK910(){
		return Build.MODEL.equals("Lenovo K910");
	}

	public boolean isLenovoK910e(){
		return Build.MODEL.equals("LNV-Lenovo K910e");
	}

	public boolean isK910Family(){
		return isLenovoK910e() || isLenovoK910();
	}

	public boolean isArmani() {
		return android.os.SystemProperties.get("ro.productdef.model").equals("armani");
	}

	public boolean isB8000Series(){
		return Build.MODEL.startsWith("Lenovo B8000") || Build.MODEL.startsWith("Lenovo B6000");
	}

	public boolean isYogaTablet2() {
		return Build.MODEL.startsWith("YOGA Tablet 2");
	}
	
	public boolean isLenovoS930(){
	    return Build.MODEL.equals("Lenovo S930");
	}

	/*
	 * 部分特殊设备、特殊处理需要
	 */
	public boolean isSpecialDevice() {
		return isB8000Series() || isLenovoS930() || isArmani() || isYogaTablet2();
	}
	
	public boolean isPhone() {
		return !isTablet();
	}

	public String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packName = context.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		String versionName = packageInfo.versionName;
		// Drops everything from the first '(' on, e.g. "3.2.1(build)" becomes "3.2.1". A '(' at
		// index 0 is kept because pos must be greater than 0.
		int pos = versionName.indexOf('(');
		if (pos > 0) {
		    versionName = versionName.substring(0, pos);
		}
		return versionName;
	}

	public void setLaunchTimes(int launchTimes) {
		this.launchTimes = launchTimes;
	}

	public int getLaunchTimes() {
		return launchTimes;
	}

	public void setRemainingTimes(int remainingTimes) {
		this.remainingTimes = remainingTimes;
	}

	public int getRemainingTimes() {
		return remainingTimes;
	}
	
	public boolean isChineseLocale(){
	    // Only the country part of the locale counts, so CN and TW return true whatever the
	    // language.
	    String localeCountry = appContext.getResources().getConfiguration().locale.getCountry();
	    if(localeCountry.equals("CN") || localeCountry.equals("TW")){
	        return true;
	    }
	    return false;
	}

	public boolean isFullVersion() {
		return isNotLite();
	}

	public boolean isGuideEnabled() {
		return isNotLite();
	}

	/**
	 * LITE shows the local song list as its own page, with a back button and the online entry.
	 */
	public boolean isStandaloneMode() {
		return !isNotLite();
	}

	public boolean isOnlineSupported() {
		return isOnlineEnabled() && isNotLite();
	}

	public boolean isSupportOnline() {
		return isOnlineSupported();
	}

	public boolean isUpdateCheckEnabled() {
		return isOnlineEnabled();
	}

	public boolean isTipEnabled() {
		return isPhone();
	}

	public boolean isSlidingTipEnabled() {
		return isPhone();
	}

	public boolean isArtistModeEnabled() {
		return isOnlineSupported();
	}

	public boolean isAudioShareSupported() {
		return isSpecialDevice();
	}

	public boolean isDesktopLyricsSupported() {
		return isPhone();
	}

	/* Dolby：由机型决定控制方式 */
	public boolean isDsServiceMode() {
		// Each mode check here selects devices by model string; a device matching none of them
		// gets false from all four.
		return isK910Family();
	}

	public boolean isModeSwitchingMode() {
		return isB8000Series() || isYogaTablet2();
	}

	public boolean isBroadcastMode() {
		return isLenovoS930() || isArmani();
	}

	public boolean isDefaultMode() {
		// Uses a substring test on the model, unlike the exact matches above, so any model name
		// containing the string qualifies.
		return isLenovoP70();
	}

	public void setTimerMinutes(int minutes) {
		timerMinutes = minutes;
	}

	public int getTimerMinutes() {
		return timerMinutes;
	}

	/**
	 * A new schedule of the given minutes; the alarm ticks once a minute from 0.
	 */
	public void startSleepTimer(int minutes) {
		// A new schedule discards the old count, e.g. startSleepTimer(30) after 10 elapsed minutes
		// gives total 30 and count 0.
		sleepTotal = minutes;
		sleepCount = 0;
	}

	public int getSleepTotal() {
		return sleepTotal;
	}

	public int getSleepCount() {
		return sleepCount;
	}

	public void setSleepCount(int count) {
		sleepCount = count;
	}

	public int getTimerTotal() {
		return sleepTotal;
	}

	public int getTimerElapsed() {
		return sleepCount;
	}

	public void setStopAfterSongs(int songs) {
		stopAfterSongs = songs;
	}
}
