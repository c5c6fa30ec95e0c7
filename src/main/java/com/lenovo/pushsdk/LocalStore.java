package com.lenovo.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client's own small key-value store; a null value removes the key.
 */
class LocalStore {
	private final SharedPreferences prefs;

	LocalStore(Context context) {
		prefs = context.getSharedPreferences("lepush_sdk", Context.MODE_PRIVATE);
	}

	String getValue(String key) {
		return prefs.getString(key, null);
	}

	void putValue(String key, String value) {
		if (value == null) {
			prefs.edit().remove(key).apply();
		} else {
			prefs.edit().putString(key, value).apply();
		}
	}
}
