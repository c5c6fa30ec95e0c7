/*
 * Runs, off the main thread, each PushBroadCastInfo of the first list passed to execute through
 * PushCommandReceiver.executeCommand. An exception from one command is logged and the remaining
 * commands still run.
 */
package com.lenovo.pushsdk;

import android.os.AsyncTask;

import com.lenovo.pushsdk.broadcast.PushBroadCastInfo;

import java.util.List;

/**
 * Runs the received push commands off the main thread.
 */
class PushCommandTask extends AsyncTask<List, Void, Void> {
	private final PushCommandReceiver receiver;

	PushCommandTask(PushCommandReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	protected Void doInBackground(List... lists) {
		for (Object info : lists[0]) {
			try {
				PushCommandReceiver.executeCommand(receiver, (PushBroadCastInfo) info);
			} catch (Exception e) {
				DebugLog.error("PushCommandTask", "executeCommand", e);
			}
		}
		return null;
	}
}
