/*
 * Keeps one process-wide receiver for screen on/off broadcasts and passes each broadcast to every
 * registered observer. The receiver is registered when the first observer arrives and unregistered
 * when the last one leaves, so nothing is received while no one listens. register and unregister
 * are synchronized, so the empty check and the matching register or unregister call happen
 * together. onReceive walks a copy-on-write list, so observers may come and go during a delivery.
 */
package com.lenovo.pushservice.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its observers when the screen goes on or off (system broadcasts, registered while
 * someone observes).
 */
public class LPScreenMonitor extends BroadcastReceiver {
	private static LPScreenMonitor instance;
	private final Context mContext;
	private final CopyOnWriteArrayList<ScreenObserver> observers = new CopyOnWriteArrayList<ScreenObserver>();

	private LPScreenMonitor(Context context) {
		// The application context is kept so the singleton outlives the component that first asked
		// for it, and registering and unregistering use the same context.
		mContext = context.getApplicationContext();
	}

	public static synchronized LPScreenMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new LPScreenMonitor(context);
		}
		return instance;
	}

	public synchronized void register(ScreenObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			if (observers.isEmpty()) {
				IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				mContext.registerReceiver(this, filter);
			}
			observers.add(observer);
		}
	}

	public synchronized void unregister(ScreenObserver observer) {
		// remove is false for an observer that was never added, so unregistering an unknown
		// observer twice never unregisters the receiver a second time.
		if (observers.remove(observer) && observers.isEmpty()) {
			mContext.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than screen-on, including screen-off, is reported as false.
		boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
		for (ScreenObserver observer : observers) {
			observer.onScreenStateChange(screenOn);
		}
	}

	public interface ScreenObserver {
		void onScreenStateChange(boolean screenOn);
	}
}
