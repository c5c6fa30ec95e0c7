/*
 * Maps each numeric protocol id to the LPProtocolConfig of its class. The table is built lazily,
 * on the first lookup, from the fixed list of command and event classes, reading each class's
 * LPSendProtocol or LPReceiveProtocol annotation. Lookups by hex text first turn the text into an
 * int, so both overloads reach the same table. An id with no entry gives null.
 */
package com.lenovo.pushservice.message.protocol;

import com.lenovo.pushservice.message.client.command.LPSendBatchBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindIm;
import com.lenovo.pushservice.message.client.command.LPSendDevInfo;
import com.lenovo.pushservice.message.client.command.LPSendHeartbeat;
import com.lenovo.pushservice.message.client.command.LPSendLenovoimAuth;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatus;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatusBatch;
import com.lenovo.pushservice.message.client.command.LPSendUnbindApp;
import com.lenovo.pushservice.message.client.command.LPSendUnbindIm;
import com.lenovo.pushservice.message.server.event.LPReceiveAuthResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindAppResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindImResult;
import com.lenovo.pushservice.message.server.event.LPReceiveConfig;
import com.lenovo.pushservice.message.server.event.LPReceiveDisablePush;
import com.lenovo.pushservice.message.server.event.LPReceiveHeartbeat;
import com.lenovo.pushservice.message.server.event.LPReceiveKickApp;
import com.lenovo.pushservice.message.server.event.LPReceiveKickIm;
import com.lenovo.pushservice.message.server.event.LPReceiveMessage;
import com.lenovo.pushservice.message.server.event.LPReceiveMessageBatch;
import com.lenovo.pushservice.message.server.event.LPReceiveModifyClient3GState;
import com.lenovo.pushservice.message.server.event.LPReceiveReportDevInfo;
import com.lenovo.pushservice.message.server.event.LPReceiveServerChange;
import com.lenovo.pushservice.message.server.event.LPReceiveUnbindAppResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the protocol classes by numeric id. An id with no class here is an IM packet.
 */
public class LPProtocolManager {
	/**
	 * A class added to the protocol set must be listed here, or its id is never found and its
	 * packets are treated as IM.
	 */
	private static final Class[] PROTOCOLS = { LPSendLenovoimAuth.class, LPSendHeartbeat.class,
			LPSendBindApp.class, LPSendUnbindApp.class, LPSendBatchBindApp.class, LPSendMsgStatus.class,
			LPSendMsgStatusBatch.class, LPSendBindIm.class, LPSendUnbindIm.class, LPSendDevInfo.class,
			LPReceiveAuthResult.class, LPReceiveHeartbeat.class, LPReceiveServerChange.class,
			LPReceiveBindAppResult.class, LPReceiveUnbindAppResult.class, LPReceiveKickApp.class,
			LPReceiveMessage.class, LPReceiveMessageBatch.class, LPReceiveBindImResult.class,
			LPReceiveKickIm.class, LPReceiveModifyClient3GState.class, LPReceiveReportDevInfo.class,
			LPReceiveDisablePush.class, LPReceiveConfig.class };

	private static Map configs;

	/**
	 * Synchronized, so concurrent first lookups build the table only once.
	 */
	private static synchronized Map getConfigs() {
		if (configs == null) {
			configs = new HashMap();
			for (Class clazz : PROTOCOLS) {
				LPSendProtocol send = (LPSendProtocol) clazz.getAnnotation(LPSendProtocol.class);
				LPReceiveProtocol receive = (LPReceiveProtocol) clazz.getAnnotation(LPReceiveProtocol.class);
				// A send annotation wins over a receive one on the same class.
				int id = parseId(send != null ? send.id() : receive.id());
				// If two classes declare the same id, the later one in PROTOCOLS replaces the
				// earlier.
				configs.put(id, new LPProtocolConfig(id, clazz, send != null ? send.body() : receive.body()));
			}
		}
		return configs;
	}

	public static int parseId(String id) {
		// Long.decode takes "0x" hex as well as decimal text: "0x00020F02" gives 134914. Going
		// through long lets hex values above Integer.MAX_VALUE parse; intValue then keeps the low
		// 32 bits.
		return Long.decode(id).intValue();
	}

	public static LPProtocolConfig getProtocolConfig(int id) {
		// Null means no protocol class has this id.
		return (LPProtocolConfig) getConfigs().get(id);
	}

	public static LPProtocolConfig getProtocolConfig(String id) {
		return getProtocolConfig(parseId(id));
	}
}
