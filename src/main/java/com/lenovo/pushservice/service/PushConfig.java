/*
 * Holds the service's global settings as static fields: fixed switches, plus one DynamicConfig
 * that the server can update. PushService loads the stored config into dynamicConfig at create
 * time, and code such as ReconnectTimer reads the current values at each use. A change therefore
 * reaches a timer the next time that timer starts.
 */
package com.lenovo.pushservice.service;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.pushservice.message.server.event.LPReceiveConfig;
import com.lenovo.pushservice.util.LPStringUtil;

/**
 * Switches of the push service and the settings the server can change (LPReceiveConfig).
 */
public class PushConfig {
	public static boolean isDebug = false;
	public static boolean USE_LOCAL_SERVER = true;
	/** Send the first heartbeat as soon as authentication succeeds. */
	public static boolean SEND_HEARTBEAT_WHEN_AUTHED = true;
	/** Heartbeats are answered by the server (LPReceiveHeartbeat). */
	public static boolean NEW_HEARTBEAT = true;
	/** Every sendHeartbeat call restarts the heartbeat schedule. */
	public static boolean IDLE_SEND_HEARTBEAT = false;

	/**
	 * Shared by the whole process and replaced field by field by reset, not swapped for a new
	 * object.
	 */
	public static DynamicConfig dynamicConfig = new DynamicConfig();

	/**
	 * Server-adjustable settings; times are in milliseconds.
	 */
	public static class DynamicConfig {
		public long version;
		public boolean timerWakeup = true;
		/**
		 * Three minutes between heartbeats by default.
		 */
		public int heartbeatInterval = 180000;
		public int heartbeatTimeout = 20000;
		public int heartbeatResendTimes = 2;
		public int getTokenLooper = 60000;
		public int reconnectInterval = 60000;
		public int reconnectTimes = 3;
		/**
		 * Default of one day.
		 */
		public long releivePNInterval = 24 * 3600 * 1000L;
		public long cmccReleivePNInterval = 24 * 3600 * 1000L;
		/**
		 * One hour by default, paired with restrictPNTimes below (30).
		 */
		public long restrictPNTimeSlot = 3600 * 1000L;
		public int restrictPNTimes = 30;
		/**
		 * One minute by default, paired with restrictANTimes below (20).
		 */
		public long restrictANTimeSlot = 60 * 1000L;
		public int restrictANTimes = 20;
		public int screenOnReconnectPolicy = 0;
		public int screenOnReconnectDelay = 0;
		public int regetTokenTimes = 3;
		public int screenOffClosePolicy = 0;

		/**
		 * Takes each value the config carries; an absent or empty value keeps the current one.
		 */
		public void reset(Context context, LPReceiveConfig config) {
			if (config == null) {
				return;
			}
			// The version is copied on every reset, even when all other values are empty.
			version = config.version;
			if (!TextUtils.isEmpty(config.timerWakeup)) {
				// A nonzero number or "true" in any case turns it on; "0", "false" or other text
				// turns it off.
				timerWakeup = LPStringUtil.toInt(config.timerWakeup) != 0 || "true".equalsIgnoreCase(config.timerWakeup);
			}
			// Non-empty text that does not parse gives 0, not the current value, so "abc" sets the
			// interval to 0.
			heartbeatInterval = toInt(config.heartbeatInterval, heartbeatInterval);
			heartbeatTimeout = toInt(config.heartbeatTimeout, heartbeatTimeout);
			heartbeatResendTimes = toInt(config.heartbeatResendTimes, heartbeatResendTimes);
			getTokenLooper = toInt(config.getTokenLooper, getTokenLooper);
			reconnectInterval = toInt(config.reconnectInterval, reconnectInterval);
			reconnectTimes = toInt(config.reconnectTimes, reconnectTimes);
			// Long values follow the same rule: an empty value keeps the current setting and
			// unparsable text gives 0.
			releivePNInterval = TextUtils.isEmpty(config.releivePNInterval) ? releivePNInterval : LPStringUtil.toLong(config.releivePNInterval);
			cmccReleivePNInterval = TextUtils.isEmpty(config.cmccReleivePNInterval) ? cmccReleivePNInterval : LPStringUtil.toLong(config.cmccReleivePNInterval);
			restrictPNTimeSlot = TextUtils.isEmpty(config.restrictPNTimeSlot) ? restrictPNTimeSlot : LPStringUtil.toLong(config.restrictPNTimeSlot);
			restrictPNTimes = toInt(config.restrictPNTimes, restrictPNTimes);
			restrictANTimeSlot = TextUtils.isEmpty(config.restrictANTimeSlot) ? restrictANTimeSlot : LPStringUtil.toLong(config.restrictANTimeSlot);
			restrictANTimes = toInt(config.restrictANTimes, restrictANTimes);
			screenOnReconnectPolicy = toInt(config.screenOnReconnectPolicy, screenOnReconnectPolicy);
			screenOnReconnectDelay = toInt(config.screenOnReconnectDelay, screenOnReconnectDelay);
			regetTokenTimes = toInt(config.regetTokenTimes, regetTokenTimes);
			screenOffClosePolicy = toInt(config.screenOffClosePolicy, screenOffClosePolicy);
		}

		private static int toInt(String value, int current) {
			// The fallback applies only to null or empty text.
			return TextUtils.isEmpty(value) ? current : LPStringUtil.toInt(value);
		}
	}
}
