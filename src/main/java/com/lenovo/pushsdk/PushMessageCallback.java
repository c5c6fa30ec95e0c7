package com.lenovo.pushsdk;

/**
 * What the app gets from the push service, on the main thread. ret values are ServiceCode's.
 */
public interface PushMessageCallback {
	/** The bind (startWork) finished: OK, or an error such as TIMEOUT or PARAMS_DEFECT. */
	void onBind(int ret, String msg);

	/** The server unbound this app (SERVER_KICK). */
	void onUnbind(int ret, String reason);

	/** A pushed message. */
	void onMessage(String msgid, String msg, long timestamp);
}
