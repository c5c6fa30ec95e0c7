package com.lenovo.pushservice.message;

/**
 * A rule that can require the running connection to be closed.
 */
abstract class PushStrategy {
	final LPServiceMessenger messenger;

	PushStrategy(LPServiceMessenger messenger) {
		this.messenger = messenger;
	}

	abstract boolean shouldDisconnect();
}
