/*
 * Reads and writes boolean, int and string values in one private SharedPreferences file named
 * "music_perference", opened anew inside every method from the caller's Context. Writers and
 * readers share data only through matching keys, and a key written with one type and read with
 * another makes SharedPreferences throw ClassCastException.
 */
package com.lenovo.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MusicPreferences {
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"music_perference", Context.MODE_PRIVATE);
		// commit() writes to disk synchronously on the calling thread before returning. Its
		// boolean success result is discarded, so a failed write goes unreported to the caller.
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"music_perference", Context.MODE_PRIVATE);
		// A key that was never written reads as false, the same as a stored false, so callers
		// cannot tell the two apart; getBooleanOrDefault lets them choose another fallback.
		return mSharedPreferences.getBoolean(key, false);
	}

	/**
	 * 取指定键值，如果不存在则取默认值
	 */
	public static boolean getBooleanOrDefault(Context context, String key,
			boolean defaultValue) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"music_perference", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"music_perference", Context.MODE_PRIVATE);
		mSharedPreferences.edit().putInt(key, value).commit();
	}

	/**
	 * 取指定键值，如果不存在则取默认值
	 */
	public static int getIntOrDefault(Context context, String key,
			int defaultValue) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"music_perference", Context.MODE_PRIVATE);
		return mSharedPreferences.getInt(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"music_perference", Context.MODE_PRIVATE);
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"music_perference", Context.MODE_PRIVATE);
		// Returns null for a missing key.
		return mSharedPreferences.getString(key, null);
	}
}
