package com.lenovo.pushservice.message;

/**
 * Checks that an active connection has its heartbeat scheduled, and restarts it if not.
 */
class HeartbeatTask implements Runnable {
	private final LPServiceMessenger messenger;

	HeartbeatTask(LPServiceMessenger messenger) {
		this.messenger = messenger;
	}

	@Override
	public void run() {
		if (messenger.isTcpActive()) {
			messenger.tcpManager.checkHeartbeat();
		}
	}
}
