/*
 * Hands out increasing ids, shared safely across threads.
 */
package com.lenovo.pushservice.util;

/**
 * Sequence numbers for Message.what.
 */
public class LPMessageWhat {
	private int what;

	public synchronized int next() {
		// The first call gives 1; after MAX_VALUE it wraps to 1, never to 0 or a negative.
		what = what == Integer.MAX_VALUE ? 1 : what + 1;
		return what;
	}
}
