package com.lenovo.pushservice.message;

public interface LPNetStateMonitor$NetStateObserver {
	/**
	 * @param hasNetworkType whether the state came with a network type
	 */
	void onNetworkStateChange(LPNetStateMonitor$NetState state, boolean hasNetworkType);
}
