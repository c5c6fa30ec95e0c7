package com.lenovo.pushservice.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the client apps' commands sent to the service's Messenger.
 */
class MessageHandler extends Handler {
	private final LPServiceMessenger messenger;

	MessageHandler(LPServiceMessenger messenger, Looper looper) {
		super(looper);
		this.messenger = messenger;
	}

	@Override
	public void handleMessage(Message msg) {
		messenger.handleClientCommand(msg);
	}
}
