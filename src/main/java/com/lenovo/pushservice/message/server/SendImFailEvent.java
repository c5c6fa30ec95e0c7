package com.lenovo.pushservice.message.server;

import com.lenovo.pushservice.message.client.command.LPSendIm;

/**
 * An IM that could not be sent, with the result.
 */
class SendImFailEvent {
	final Object source;
	final LPSendIm im;
	final LPPushResult result;

	SendImFailEvent(Object source, LPSendIm im, LPPushResult result) {
		this.source = source;
		this.im = im;
		this.result = result;
	}
}
