/*
 * Creates one shared monitor on the first getInstance call; the context is not used, and later
 * calls return that object.
 */
package com.lenovo.pushservice.bd;

import android.content.Context;

/** The push service's diagnosis monitor (see BdMonitor). */
public class LogBdMonitor extends BdMonitor {
	private static LogBdMonitor instance;

	private LogBdMonitor() {
	}

	public static synchronized LogBdMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new LogBdMonitor();
		}
		return instance;
	}
}
