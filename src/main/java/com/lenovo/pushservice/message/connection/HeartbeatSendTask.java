package com.lenovo.pushservice.message.connection;

/**
 * Sends a heartbeat on LPHeartbeat's schedule and waits for its reply.
 */
class HeartbeatSendTask implements Runnable {
	private final LPHeartbeat heartbeat;
	private final String name;

	HeartbeatSendTask(LPHeartbeat heartbeat, String name) {
		this.heartbeat = heartbeat;
		this.name = name;
	}

	@Override
	public void run() {
		if (heartbeat.sendHeartbeatPacket()) {
			heartbeat.startTimeout();
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
