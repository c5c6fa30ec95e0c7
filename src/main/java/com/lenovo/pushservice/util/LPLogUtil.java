package com.lenovo.pushservice.util;

import android.util.Log;

/**
 * Log output of the push service. A tag may be a String or a Class (its simple name is used).
 */
public class LPLogUtil {
	private static final String PREFIX = "LePush-";

	private static String tag(Object tag) {
		return PREFIX + (tag instanceof Class ? ((Class) tag).getSimpleName() : String.valueOf(tag));
	}

	public static void log(Object tag, String msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	public static void stack(Object tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void error(Object tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void error(Object tag, Throwable e) {
		Log.e(tag(tag), String.valueOf(e), e);
	}

	public static void error(Object tag, String msg, Throwable e) {
		Log.e(tag(tag), String.valueOf(msg), e);
	}
}
