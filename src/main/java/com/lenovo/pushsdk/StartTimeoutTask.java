package com.lenovo.pushsdk;

/**
 * No bind result came within the start timeout: tell the app and ask the service to answer.
 */
class StartTimeoutTask implements Runnable {
	private final PushWorker worker;

	StartTimeoutTask(PushWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		if (worker.started) {
			PushWorker.postTimeoutCommand(worker, -2, null);
			worker.callback.onBind(ServiceCode.TIMEOUT, "timeout");
		}
	}
}
