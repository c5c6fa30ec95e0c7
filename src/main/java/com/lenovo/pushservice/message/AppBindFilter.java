package com.lenovo.pushservice.message;

/**
 * Apps that may bind now but are not bound.
 */
class AppBindFilter extends BindEffectFilter {
	AppBindFilter(LPServiceMessenger messenger) {
		super(messenger);
	}

	@Override
	boolean matches(BindClientInfo clientInfo) {
		return !clientInfo.bound && messenger.canBindClient(clientInfo);
	}
}
