package com.lenovo.pushservice.message;

/**
 * Disconnect when no app client may bind and no IM client is there.
 */
class NoBindableClientStrategy extends PushStrategy {
	NoBindableClientStrategy(LPServiceMessenger messenger) {
		super(messenger);
	}

	@Override
	boolean shouldDisconnect() {
		for (Object o : messenger.bindClients.cloneValues()) {
			BindClientInfo clientInfo = (BindClientInfo) o;
			if (clientInfo.im || messenger.canBindClient(clientInfo)) {
				return false;
			}
		}
		return true;
	}
}
