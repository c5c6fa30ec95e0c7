package com.lenovo.pushservice.message.connection;

public interface ReconnectTimeupListener {
	/** The wait after the used-up retries is over: connect again. */
	void onReconnectTimeup();
}
