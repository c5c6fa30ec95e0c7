/*
 * Used after out-of-memory errors: it requests garbage collection and, once setAppContext has
 * stored a context, broadcasts a fixed action to listeners.
 */
package com.baidu.utils;

import android.content.Context;
import android.content.Intent;

public class MemoryUtil {

	private static Context appContext;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static void collectMemory() {
		System.gc();
		sendOomBroadcast();
	}

	private static void sendOomBroadcast() {
		if (appContext != null) {
			final Intent intent = new Intent("com.baidu.travel.OOM_OCCURRED");
			appContext.sendBroadcast(intent);
		}
	}

}
