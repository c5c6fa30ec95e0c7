package com.lenovo.pushsdk;

/**
 * The push service was (re)created: bind to it again, or post the bind command once more.
 */
class ServiceCreatedTask implements Runnable {
	private final PushWorker worker;

	ServiceCreatedTask(PushWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		if (!worker.started || worker.serviceCreated) {
			return;
		}
		PushWorker.markServiceCreated(worker, true);
		if (worker.serviceMessenger == null) {
			worker.bindService();
		}
	}
}
