package com.lenovo.pushservice.util;

/**
 * Log output of the timers.
 */
public class LPAlarmLogUtil {
	public static void stack(String tag, String msg) {
		LPLogUtil.stack(tag, msg);
	}
}
