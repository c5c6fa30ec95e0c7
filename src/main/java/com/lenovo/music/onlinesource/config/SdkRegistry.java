/*
 * Keeps the set of supported SDK names in the "configuration" shared preferences under
 * "support_sdks". addSupportedSdk accepts only names listed in sdkNames and adds them to the
 * stored set, and getSupportedSdks reads that set back.
 */
package com.lenovo.music.onlinesource.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SdkRegistry {

	private Context context;
	public final static String[] sdkNames = {"BAIDU","ATMD","LESERVER"};

	private static volatile SdkRegistry instance;

	public SdkRegistry(Context context) {
		this.context = context;
	}

	public static SdkRegistry getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (SdkRegistry.class) {
				if (instance == null) {
					instance = new SdkRegistry(context);
				}
			}
			return instance;
		}
	}	

	/**
	 * Returns true only when the name is known and was written. A name already present is written
	 * again and still returns true.
	 */
	public boolean addSupportedSdk(String sdkName) {
		boolean ret = false;
		if (sdkName != null && isKnownSdk(sdkName)) {
			SharedPreferences configSp = context.getSharedPreferences(
					"configuration", Context.MODE_PRIVATE);
			Set<String> set = configSp.getStringSet("support_sdks",
					null);
			if (set == null) {
				set = new HashSet<String>();
			} else {
				// the stored set must not be modified in place
				set = new HashSet<String>(set);
			}
			set.add(sdkName);
			SharedPreferences.Editor editor = configSp.edit();
			editor.putStringSet("support_sdks", set);
			// commit writes synchronously, so the set is stored by the time this method returns.
			editor.commit();
			ret = true;
		}
		return ret;
	}
	
	public Set<String> getSupportedSdks() {
		SharedPreferences configSp = context.getSharedPreferences(
				"configuration", Context.MODE_PRIVATE);
		// Returns null until a first name has been added.
		return configSp.getStringSet("support_sdks", null);
	}
	
	/**
	 * Matching is exact and case-sensitive: "ATMD" passes and "atmd" does not.
	 */
	private boolean isKnownSdk(String sdkName) {
		boolean ret = false;
		if (sdkName != null) {
			for (int i=0;i<sdkNames.length;i++) {
				if (sdkNames[i].equals(sdkName)) {
					return true;
				}
			}
		}
		return ret;
	}	
}
