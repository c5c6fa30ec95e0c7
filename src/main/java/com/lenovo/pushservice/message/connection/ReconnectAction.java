/*
 * A reconnect timer that can be started and stopped.
 */
package com.lenovo.pushservice.message.connection;

interface ReconnectAction {
	void startTimer();

	void stopTimer();
}
