package com.lenovo.pushservice.message.connection;

import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.client.command.LPSendObject;

/**
 * Lets the service veto what the connection is about to do; true stops it.
 */
public interface LPTcpManager$IntentInterceptor {
	boolean interceptConnect();

	boolean interceptHeartbeat();

	boolean interceptRegetServerHost();

	boolean interceptSend(LPSendObject sendObject);

	boolean interceptSendim(LPSendIm sendIm);
}
