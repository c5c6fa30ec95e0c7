package com.lenovo.pushsdk;

import android.app.Service;

/**
 * Ends the wake service once the wake broadcast is out.
 */
class WakeDelayTask implements Runnable {
	private final Service service;

	WakeDelayTask(Service service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.stopSelf();
	}
}
