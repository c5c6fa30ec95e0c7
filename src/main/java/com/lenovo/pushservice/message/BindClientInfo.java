package com.lenovo.pushservice.message;

import android.os.Messenger;

/**
 * One app (or IM user) bound to the service, with its reply messenger and its push options.
 */
class BindClientInfo {
	final LPServiceMessenger serviceMessenger;
	String pkg;
	String appid;
	String userid;
	String token;
	long timestamp;
	boolean screenOffPush;
	boolean openUserid;
	boolean onlyWifiPush = true;
	int channelWakePolicy;
	Messenger messenger;
	boolean im;
	boolean bound;
	long lastManualBindTimestamp;

	BindClientInfo(LPServiceMessenger serviceMessenger) {
		this.serviceMessenger = serviceMessenger;
	}

	@Override
	public String toString() {
		return pkg + "|" + appid + "|" + userid + "|im:" + im + "|bound:" + bound;
	}
}
