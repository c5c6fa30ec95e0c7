/*
 * Keeps one instance holding the application context, registered for ACTION_USER_PRESENT only
 * while it has observers. The first register call adds the receiver, and removing the last
 * observer removes it. Each broadcast calls onScreenUnlock on every observer, while isUnlock asks
 * KeyguardManager directly.
 */
package com.lenovo.pushservice.message;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its observers when the user unlocks the screen (ACTION_USER_PRESENT) and says whether
 * the keyguard is down now.
 */
public class LPLockedScreenMonitor extends BroadcastReceiver {
	private static LPLockedScreenMonitor instance;
	private final Context mContext;
	/**
	 * Copy-on-write, so onReceive can iterate while observers are added or removed elsewhere.
	 */
	private final CopyOnWriteArrayList<ScreenLockedObserver> observers = new CopyOnWriteArrayList<ScreenLockedObserver>();

	private LPLockedScreenMonitor(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized LPLockedScreenMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new LPLockedScreenMonitor(context);
		}
		return instance;
	}

	public boolean isUnlock() {
		KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing keyguard service counts as unlocked.
		return km == null || !km.isKeyguardLocked();
	}

	public synchronized void register(ScreenLockedObserver observer) {
		// A null or already present observer changes nothing, so the receiver is registered only
		// once.
		if (observer != null && !observers.contains(observer)) {
			if (observers.isEmpty()) {
				mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
			}
			observers.add(observer);
		}
	}

	public synchronized void unregister(ScreenLockedObserver observer) {
		// Unregisters only when a real removal empties the list; removing an unknown observer
		// leaves the receiver registered.
		if (observers.remove(observer) && observers.isEmpty()) {
			mContext.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		for (ScreenLockedObserver observer : observers) {
			observer.onScreenUnlock();
		}
	}

	public interface ScreenLockedObserver {
		void onScreenUnlock();
	}
}
