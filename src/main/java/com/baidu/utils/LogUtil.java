/*
 * Wraps android.util.Log behind one switch that starts on. Each level drops the message when the
 * switch is off or the message is blank, and blank includes the text "null".
 */
package com.baidu.utils;

import android.util.Log;

public class LogUtil {

	/**
	 * Shared across the process, so setDebugEnabled(false) silences every level at once.
	 */
	private static boolean debugEnabled = true;

	public static void setDebugEnabled(boolean debugEnabled) {
		LogUtil.debugEnabled = debugEnabled;
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled && !StringUtils.isBlank(msg)) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String msg) {
		debug("LogUtil", msg);
	}

	public static void error(String tag, String msg) {
		if (debugEnabled && !StringUtils.isBlank(msg)) {
			Log.e(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (debugEnabled && !StringUtils.isBlank(msg)) {
			Log.i(tag, msg);
		}
	}

	public static void verbose(String tag, String msg) {
		if (debugEnabled && !StringUtils.isBlank(msg)) {
			Log.v(tag, msg);
		}
	}
}
