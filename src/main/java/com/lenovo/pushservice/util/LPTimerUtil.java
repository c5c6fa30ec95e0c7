/*
 * Sends every scheduling call to one lazily created LPHandlerTimer shared by the process, so a
 * Runnable cancelled here is found whatever class scheduled it. The Context parameters are not
 * passed on to that timer. setWakeup separately sets or clears a system alarm that sends
 * ACTION_WAKEUP to this package every 15 minutes, waking the device.
 */
package com.lenovo.pushservice.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The service's timers, all on one LPHandlerTimer on the main looper, plus the wake-up alarm.
 */
public class LPTimerUtil {
	public static final String ACTION_WAKEUP = "com.lenovo.action.push.TIMER_WAKEUP";
	/**
	 * 15 minutes.
	 */
	private static final long WAKEUP_INTERVAL = 15 * 60 * 1000L;
	private static LPHandlerTimer timer;

	/**
	 * Synchronized, so concurrent first calls share one timer.
	 */
	private static synchronized LPHandlerTimer timer() {
		if (timer == null) {
			timer = new LPHandlerTimer();
		}
		return timer;
	}

	public static void run(Context context, Runnable r) {
		timer().run(r);
	}

	public static void runDelay(Context context, Runnable r, long delay) {
		timer().runDelay(r, delay);
	}

	public static void runRepeat(Context context, Runnable r, long repeat, long delay) {
		timer().runRepeat(r, repeat, delay);
	}

	public static void cancel(Context context, Runnable r) {
		timer().cancel(r);
	}

	public static boolean isPending(Context context, Runnable r) {
		return timer().isPending(r);
	}

	public static void clear(Context context) {
		timer().clear();
	}

	/**
	 * Sets or cancels a repeating alarm that wakes the device so the connection's timers keep
	 * running while it sleeps.
	 */
	public static void setWakeup(Context context, boolean wakeup) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// setPackage limits the broadcast to this app's own receivers.
		Intent intent = new Intent(ACTION_WAKEUP).setPackage(context.getPackageName());
		// The same request code and intent give a matching PendingIntent on each call, so cancel
		// finds the alarm that an earlier call set and a second set replaces it.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (am == null) {
			return;
		}
		if (wakeup) {
			// Inexact, so the system may batch it with other alarms; the first one fires one
			// interval from now.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + WAKEUP_INTERVAL, WAKEUP_INTERVAL, pi);
		} else {
			am.cancel(pi);
		}
	}
}
