/*
 * Replays the commands and IMs that were queued while the connection was not authenticated.
 * Commands go out first, then IMs, each through the TCP manager.
 */
package com.lenovo.pushservice.message;

import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.client.command.LPSendObject;
import com.lenovo.pushservice.tcp.TcpException;
import com.lenovo.pushservice.util.LPLogUtil;

import java.util.List;

/**
 * Sends the commands and IMs that waited for authentication.
 */
class PendingMessagesTask implements Runnable {
	private final LPServiceMessenger messenger;
	private final String name;
	private final List ims;
	private final List msgs;

	PendingMessagesTask(LPServiceMessenger messenger, String name, List ims, List msgs) {
		this.messenger = messenger;
		this.name = name;
		this.ims = ims;
		this.msgs = msgs;
	}

	@Override
	public void run() {
		// While the connection is not active this task sends nothing from its lists.
		if (!messenger.isTcpActive()) {
			return;
		}
		// A single TcpException ends both loops, so items after the failing one are not sent; the
		// error is only logged.
		try {
			if (msgs != null) {
				for (Object msg : msgs) {
					messenger.tcpManager.send((LPSendObject) msg);
				}
			}
			if (ims != null) {
				for (Object im : ims) {
					messenger.tcpManager.sendim((LPSendIm) im);
				}
			}
		} catch (TcpException e) {
			LPLogUtil.error(name, "send pending", e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
