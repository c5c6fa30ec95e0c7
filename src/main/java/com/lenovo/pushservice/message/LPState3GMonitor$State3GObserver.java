package com.lenovo.pushservice.message;

/**
 * Told of a 3G switch change; an empty appid means the whole channel.
 */
public interface LPState3GMonitor$State3GObserver {
	void onState3GChange(String appid, boolean isWifi2);
}
