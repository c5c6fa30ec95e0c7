/*
 * Runs the restrictor's thawer callback once, after the delay that a refused connect computed;
 * start and cancel drive it from the restrictor's side.
 */
package com.lenovo.pushservice.message.connection;

import com.lenovo.pushservice.util.LPTimerUtil;

/**
 * After a refusal, tells the thawer once the refusing time slot has passed.
 */
class ThawTask implements Runnable {
	private final LPConnectRestrictor restrictor;

	ThawTask(LPConnectRestrictor restrictor) {
		this.restrictor = restrictor;
	}

	void start(long delay) {
		// Cancelling first leaves at most one pending thaw, timed from the latest start.
		LPTimerUtil.cancel(restrictor.mContext, this);
		// A delay already past, below zero, is clamped so the thaw runs at once.
		LPTimerUtil.runDelay(restrictor.mContext, this, Math.max(0, delay));
	}

	void cancel() {
		LPTimerUtil.cancel(restrictor.mContext, this);
	}

	@Override
	public void run() {
		if (restrictor.thawer != null) {
			restrictor.thawer.onConnectThawed();
		}
	}

	@Override
	public String toString() {
		return "Connect thaw";
	}
}
