package com.lenovo.pushservice.message.connection;

/**
 * Told when a refused connect may be tried again.
 */
interface ConnectThawer {
	void onConnectThawed();
}
