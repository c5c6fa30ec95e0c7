/*
 * Stops the messenger's TCP manager if TCP has started, and otherwise does nothing. toString gives
 * the name passed at construction.
 */
package com.lenovo.pushservice.message;

/**
 * Closes the connection after the server disabled push.
 */
class DisablePushTask implements Runnable {
	private final LPServiceMessenger messenger;
	private final String name;

	DisablePushTask(LPServiceMessenger messenger, String name) {
		this.messenger = messenger;
		this.name = name;
	}

	@Override
	public void run() {
		if (messenger.isTcpStarted()) {
			messenger.tcpManager.stopWork();
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
