/*
 * Unbinds through the worker, then binds the service chosen by PushWorker.selectService with a new
 * ServiceConnection stored on the worker. A bind check is scheduled before binding. A connect
 * cancels the check, keeps the messenger, posts the start command and restarts the periodic check.
 * A disconnect clears the messenger and schedules the check again while the worker is started.
 */
package com.lenovo.pushsdk;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.lenovo.pushservice.util.LPServiceCheckUtil;

/**
 * Picks the push service and binds it; once connected the bind command is posted. A bind that
 * does not connect is retried by the bind check.
 */
class ServiceBindTask implements Runnable {
	/**
	 * Ten seconds for the service to connect before the bind check runs.
	 */
	private static final long BIND_CHECK_DELAY = 10000L;
	private final PushWorker worker;

	ServiceBindTask(PushWorker worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		LPServiceCheckUtil.ServiceInfo info = PushWorker.selectService(worker);
		Intent intent = worker.serviceHelper.serviceIntent(info);
		worker.unbindService();
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DebugLog.stack(worker.TAG, "onServiceConnected:" + name);
				TaskScheduler.cancel(worker.bindCheckTask);
				// A connect that arrives after stop, or without a binder, is dropped; the bind
				// check was already cancelled just above.
				if (!worker.started || service == null) {
					return;
				}
				worker.serviceMessenger = new Messenger(service);
				PushWorker.postStartWork(worker);
				PushWorker.restartPeriodicCheck(worker);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				DebugLog.error(worker.TAG, "onServiceDisconnected:" + name);
				worker.serviceMessenger = null;
				if (worker.started) {
					TaskScheduler.schedule(worker.bindCheckTask, BIND_CHECK_DELAY);
				}
			}
		};
		worker.serviceConnection = connection;
		// Scheduled before binding, so a refused bind is also retried by the check.
		TaskScheduler.schedule(worker.bindCheckTask, BIND_CHECK_DELAY);
		if (!worker.serviceHelper.bind(intent, connection)) {
			DebugLog.error(worker.TAG, "bind refused:" + intent);
		}
	}
}
