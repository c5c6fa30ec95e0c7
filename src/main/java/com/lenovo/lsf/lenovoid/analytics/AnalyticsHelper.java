/*
 * Thin wrapper over the analytics tracker singleton: initTracker initializes it only if not
 * already initialized, and the track methods forward events to it.
 */
package com.lenovo.lsf.lenovoid.analytics;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

public class AnalyticsHelper {
	
	public static void initTracker(Context context) {
		Log.i("LenovoID:", "AnalyticsTracker initAnalyticsTracker::");
		if(!AnalyticsTracker.getInstance().isTrackerInitialized()) {
			AnalyticsTracker.getInstance().initialize(context);
		}
	}
	
	/**
	 * @desc 事件跟踪集成接口，label 同时作为渠道上报
	 */
	public static void trackEvent(String category, String action, String label,
			int value, ParamMap paramMap) {
		Log.i("LenovoID_sdk_version", "**********LenovoID_sdk_version:************V4.2.00");
		// With a map, fixed SDK version extras are attached and the label is repeated as the
		// channel. trackAction and trackMessage always pass a new map, so they always take this
		// branch with value 1.
		if(paramMap != null) {
			paramMap.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
			paramMap.putExtra("SPECIAL_V_NAME", "SDK.V4.2.00");
			paramMap.putExtra("SPECIAL_V_CODE", "20140606");
			paramMap.putExtra("SPECIAL_CHANNEL", label);
			AnalyticsTracker.getInstance().trackEvent(category, action, label, value,
					paramMap);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
		}
	}
	
	/**
	 * @desc 只关心动作
	 */
	public static void trackAction(String category, String action) {
		trackEvent(category, action, null, 1, new ParamMap());
	}
	
	/**
	 * @desc 只关心动作和标签
	 */
	public static void trackMessage(String category, String action, String label) {
		trackEvent(category, action, label, 1, new ParamMap());
	}
}
