/*
 * Callbacks for the server's events, one per event class, plus a failed-IM callback and a general
 * hook that receives each event with a what code. The events named here are the receive classes
 * listed in LPProtocolManager, and LPReceiveIm covers packets whose id has no registered class.
 */
package com.lenovo.pushservice.message.server;

import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.server.event.LPReceiveAuthResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindAppResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindImResult;
import com.lenovo.pushservice.message.server.event.LPReceiveConfig;
import com.lenovo.pushservice.message.server.event.LPReceiveDisablePush;
import com.lenovo.pushservice.message.server.event.LPReceiveIm;
import com.lenovo.pushservice.message.server.event.LPReceiveKickApp;
import com.lenovo.pushservice.message.server.event.LPReceiveKickIm;
import com.lenovo.pushservice.message.server.event.LPReceiveMessage;
import com.lenovo.pushservice.message.server.event.LPReceiveMessageBatch;
import com.lenovo.pushservice.message.server.event.LPReceiveModifyClient3GState;
import com.lenovo.pushservice.message.server.event.LPReceiveReportDevInfo;
import com.lenovo.pushservice.message.server.event.LPReceiveUnbindAppResult;

/**
 * Receiver of the server's events, as LPServerMessageHandler dispatches them.
 */
public interface LPReceiveServerMessage {
	boolean interceptReceiveEvent(int what, Object event);

	/**
	 * The result holds a ret code and text; LPPushResult.getDefaultErrorResult gives -1 with "send
	 * fail" for a generic failure.
	 */
	void processSendImFail(LPSendIm sendIm, LPPushResult result);

	void processReceiveAuthResult(LPReceiveAuthResult e);

	void processReceiveBindAppResult(LPReceiveBindAppResult e);

	void processReceiveUnbindAppResult(LPReceiveUnbindAppResult e);

	void processReceiveKickApp(LPReceiveKickApp e);

	void processReceiveMessage(LPReceiveMessage e);

	void processReceiveBindImResult(LPReceiveBindImResult e);

	void processReceiveKickIm(LPReceiveKickIm e);

	void processReceiveMessageBatch(LPReceiveMessageBatch e);

	void processReceiveState3G(LPReceiveModifyClient3GState e);

	/**
	 * The request has no body; the answer is an LPSendDevInfo command.
	 */
	void processReceiveReportDevInfo(LPReceiveReportDevInfo e);

	void processReceiveDisablePush(LPReceiveDisablePush e);

	/**
	 * The event's values are what DynamicConfig.reset reads, where an empty value keeps the
	 * current setting.
	 */
	void processReceiveConfig(LPReceiveConfig e);

	/**
	 * Carries the raw protocol id and body bytes, for packets that LPProtocolManager has no class
	 * for.
	 */
	void processReceiveIm(LPReceiveIm e);
}
