package com.lenovo.pushsdk;

/**
 * A PushWorker call made in the wrong state (started twice, stopped twice).
 */
public class PushException extends Exception {
	public PushException(String message) {
		super(message);
	}
}
