/*
 * Static helpers that log at debug level, using the class name as the tag and the method text,
 * optionally followed by an extra string, as the message.
 */
package com.lenovo.music.utils;

import android.util.Log;

public class LogUtil {
	public static boolean debugEnabled = true;
	public static boolean infoEnabled = true;

	public final static void logDebug(String classname, String method) {
		// The "" + method form turns a null method into the text "null".
		Log.d(classname, "" + method);
	}

	public final static void logDebugWithExtra(String classname, String method, String extra) {
		Log.d(classname, method + extra);
	}

	// Only the first method/extra pair is logged
	public final static void logDebugPair(String classname, String method, String extra, String method2, String extra2) {
		Log.d(classname, method + extra);
	}
}
