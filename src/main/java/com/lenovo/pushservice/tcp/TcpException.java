package com.lenovo.pushservice.tcp;

/**
 * A packet could not be sent over the push connection.
 */
public class TcpException extends Exception {
	public TcpException(String message) {
		super(message);
	}

	public TcpException(String message, Throwable cause) {
		super(message, cause);
	}
}
