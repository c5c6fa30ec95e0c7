package com.lenovo.pushservice.message;

/**
 * Apps that may no longer bind (screen off, not on Wi-Fi, 3G refused).
 */
class AppUnbindFilter extends BindEffectFilter {
	AppUnbindFilter(LPServiceMessenger messenger) {
		super(messenger);
	}

	@Override
	boolean matches(BindClientInfo clientInfo) {
		return !messenger.canBindClient(clientInfo);
	}
}
