package com.lenovo.pushsdk;

/**
 * Every five minutes checks that the service still answers (a dead messenger binds again).
 */
class PeriodicCheckTask implements Runnable {
	private final PushWorker worker;

	PeriodicCheckTask(PushWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		if (worker.started) {
			PushWorker.postTimeoutCommand(worker, -2, null);
			PushWorker.restartPeriodicCheck(worker);
		}
	}
}
