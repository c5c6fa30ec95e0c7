package com.lenovo.pushsdk;

/**
 * Binds again when the service has not connected in time.
 */
class BindCheckTask implements Runnable {
	private final PushWorker worker;

	BindCheckTask(PushWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		if (worker.started && worker.serviceMessenger == null) {
			DebugLog.error(worker.TAG, "service not connected, bind again");
			worker.bindService();
		}
	}
}
