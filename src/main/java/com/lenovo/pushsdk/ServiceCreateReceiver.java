/*
 * Passes each received broadcast to PushWorker.onServiceCreate with the worker it was made for;
 * the intent is not read.
 */
package com.lenovo.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.lenovo.action.push.SERVICE_CREATE, sent when a push service starts.
 */
class ServiceCreateReceiver extends BroadcastReceiver {
	private final PushWorker worker;

	ServiceCreateReceiver(PushWorker worker) {
		this.worker = worker;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PushWorker.onServiceCreate(worker);
	}
}
