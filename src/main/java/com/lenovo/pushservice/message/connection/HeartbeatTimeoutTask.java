/*
 * Handles one missed heartbeat reply. It counts the miss on the shared LPHeartbeat, resends and
 * restarts the timeout while resends remain, and reports a timeout to the listener once they are
 * used up.
 */
package com.lenovo.pushservice.message.connection;

import com.lenovo.pushservice.util.LPLogUtil;

/**
 * A heartbeat went unanswered: resend up to heartbeatResendTimes, then report the timeout.
 */
class HeartbeatTimeoutTask implements Runnable {
	private final LPHeartbeat heartbeat;
	private final String name;

	HeartbeatTimeoutTask(LPHeartbeat heartbeat, String name) {
		this.heartbeat = heartbeat;
		this.name = name;
	}

	@Override
	public void run() {
		heartbeat.missedCount++;
		LPLogUtil.log(heartbeat.TAG, "heartbeat missed " + heartbeat.missedCount);
		// With getResendTimes() returning 2, misses 1 and 2 each resend; the third miss reports
		// the timeout.
		if (heartbeat.missedCount > heartbeat.getResendTimes()) {
			// Reset before reporting, so the next connection starts counting from zero.
			heartbeat.missedCount = 0;
			if (!heartbeat.stopped && heartbeat.listener != null) {
				heartbeat.listener.onHeartbeatTimeout();
			}
		} else if (heartbeat.sendHeartbeatPacket()) {
			heartbeat.startTimeout();
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
