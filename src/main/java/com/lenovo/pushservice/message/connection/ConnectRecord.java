package com.lenovo.pushservice.message.connection;

/**
 * One allowed connect: when, on Wi-Fi or not, screen on or not.
 */
class ConnectRecord {
	boolean screenOn;
	boolean wifi;
	long time;

	@Override
	public String toString() {
		return time + (wifi ? ":wifi" : ":mobile") + (screenOn ? ":on" : ":off");
	}
}
