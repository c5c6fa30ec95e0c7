/*
 * Keeps one instance holding the application context, registered for CONNECTIVITY_ACTION only
 * while it has observers. The receiver is added with the first observer and removed with the last.
 * Each broadcast reads the active network, not the intent's extras. Every observer then gets
 * CONNECTED or DISCONNECTED plus whether an active network exists.
 */
package com.lenovo.pushservice.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.pushservice.util.LPNetworkUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its observers when the network connects or goes away (CONNECTIVITY_ACTION).
 */
public class LPNetStateMonitor extends BroadcastReceiver {
	private static LPNetStateMonitor instance;
	private final Context mContext;
	/**
	 * Copy-on-write, so onReceive can iterate while observers change.
	 */
	private final CopyOnWriteArrayList<NetStateObserver> observers = new CopyOnWriteArrayList<NetStateObserver>();

	private LPNetStateMonitor(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized LPNetStateMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new LPNetStateMonitor(context);
		}
		return instance;
	}

	public synchronized void register(NetStateObserver observer) {
		// A null or duplicate observer is ignored, so the receiver is never registered twice.
		if (observer != null && !observers.contains(observer)) {
			if (observers.isEmpty()) {
				mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			observers.add(observer);
		}
	}

	public synchronized void unregister(NetStateObserver observer) {
		// The receiver goes away only when an actual removal leaves no observers.
		if (observers.remove(observer) && observers.isEmpty()) {
			mContext.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = LPNetworkUtil.getActiveNetwork(mContext);
		// An active network that is not connected gives DISCONNECTED with hasNetworkType true. No
		// active network gives DISCONNECTED with false.
		NetState state = info != null && info.isConnected()
				? NetState.CONNECTED : NetState.DISCONNECTED;
		for (NetStateObserver observer : observers) {
			observer.onNetworkStateChange(state, info != null);
		}
	}

	public interface NetStateObserver {
		/**
		 * @param hasNetworkType whether the state came with a network type
		 */
		void onNetworkStateChange(NetState state, boolean hasNetworkType);
	}

	public enum NetState {
		CONNECTED, DISCONNECTED
	}
}
