package com.lenovo.pushservice.message.client.command;

/**
 * Base of the commands the service sends to the push server.
 */
public class LPSendObject {
	/**
	 * Whether a required parameter is missing; commands with required fields override this.
	 */
	public boolean paramLost() {
		return false;
	}
}
