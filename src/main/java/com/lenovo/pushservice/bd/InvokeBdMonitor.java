/*
 * Creates one shared monitor on the first getInstance call; the context argument is not used, and
 * later calls return the same object.
 */
package com.lenovo.pushservice.bd;

import android.content.Context;

/** The push service's diagnosis monitor (see BdMonitor). */
public class InvokeBdMonitor extends BdMonitor {
	private static InvokeBdMonitor instance;

	private InvokeBdMonitor() {
	}

	public static synchronized InvokeBdMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new InvokeBdMonitor();
		}
		return instance;
	}
}
