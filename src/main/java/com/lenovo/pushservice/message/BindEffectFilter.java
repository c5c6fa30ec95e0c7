package com.lenovo.pushservice.message;

/**
 * Picks the bound clients a strategy change applies to.
 */
abstract class BindEffectFilter {
	final LPServiceMessenger messenger;

	BindEffectFilter(LPServiceMessenger messenger) {
		this.messenger = messenger;
	}

	abstract boolean matches(BindClientInfo clientInfo);
}
