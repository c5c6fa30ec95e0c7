package com.lenovo.pushservice.message.connection;

/**
 * The connection side of LPHeartbeat.
 */
public interface HeartbeatListener {
	/** Sends one heartbeat; false when none could be sent. */
	boolean onSendHeartbeat();

	/** No reply came within the timeout and the resends. */
	void onHeartbeatTimeout();
}
