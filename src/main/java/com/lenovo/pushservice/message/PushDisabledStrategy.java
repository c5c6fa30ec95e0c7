package com.lenovo.pushservice.message;

/**
 * Disconnect while the server has disabled push.
 */
class PushDisabledStrategy extends PushStrategy {
	PushDisabledStrategy(LPServiceMessenger messenger) {
		super(messenger);
	}

	@Override
	boolean shouldDisconnect() {
		return messenger.pushPolicy != null && messenger.pushPolicy.isPushDisabled();
	}
}
