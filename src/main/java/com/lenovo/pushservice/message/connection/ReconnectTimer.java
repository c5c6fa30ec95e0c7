/*
 * Schedules one callback, reconnectInterval after startTimer, that calls the LPReconnection's
 * listener. Each startTimer cancels the pending run first, so only the latest start counts.
 */
package com.lenovo.pushservice.message.connection;

import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.util.LPTimerUtil;

/**
 * Waits reconnectInterval, then tells the reconnection's listener.
 */
class ReconnectTimer implements ReconnectAction, Runnable {
	private final LPReconnection reconnection;

	ReconnectTimer(LPReconnection reconnection) {
		this.reconnection = reconnection;
	}

	@Override
	public void startTimer() {
		LPTimerUtil.cancel(reconnection.mContext, this);
		// The interval is read at each start, so a server-changed reconnectInterval applies from
		// the next start on.
		LPTimerUtil.runDelay(reconnection.mContext, this, PushConfig.dynamicConfig.reconnectInterval);
	}

	@Override
	public void stopTimer() {
		LPTimerUtil.cancel(reconnection.mContext, this);
	}

	@Override
	public void run() {
		// With no listener set, the time-up passes silently.
		if (reconnection.listener != null) {
			reconnection.listener.onReconnectTimeup();
		}
	}

	@Override
	public String toString() {
		return "Reconnect timer";
	}
}
