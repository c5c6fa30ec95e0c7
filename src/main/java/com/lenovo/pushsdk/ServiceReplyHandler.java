/*
 * Runs on the looper given at construction and switches on msg.arg1: a bind result, an unbind, one
 * message, or a batch of offline messages. Other codes are ignored, and every reply is dropped
 * once the worker has stopped. Message times only ever raise the stored timestamp. Message ids are
 * reported to the worker before the app's callback runs.
 */
package com.lenovo.pushsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles the push service's replies (Message.arg1 is the event) and calls the app's callback.
 */
class ServiceReplyHandler extends Handler {
	private final PushWorker worker;

	ServiceReplyHandler(PushWorker worker, Looper looper) {
		super(looper);
		this.worker = worker;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		DebugLog.stack(worker.TAG, "reply:" + msg.arg1);
		if (!worker.started) {
			return;
		}
		switch (msg.arg1) {
		// The start timeout is cancelled. User id and token are kept only when ret is 0, but
		// onBind is called either way.
		case 10102: {
			int ret = data.getInt("ret");
			TaskScheduler.cancel(worker.startTimeoutTask);
			if (ret == 0) {
				worker.userid = data.getString("userid");
				worker.token = data.getString("token");
			}
			worker.callback.onBind(ret, data.getString("msg"));
			break;
		}
		case 10104:
			worker.callback.onUnbind(data.getInt("ret"), data.getString("reason"));
			break;
		case 10105: {
			long timestamp = data.getLong("timestamp");
			String msgid = data.getString("msgid");
			saveTimestamp(timestamp);
			PushWorker.reportMessage(worker, msgid);
			worker.callback.onMessage(msgid, data.getString("msg"), timestamp);
			break;
		}
		case 10113: {
			String[] msgids = data.getStringArray("msgids");
			String[] msgs = data.getStringArray("msgs");
			long[] timestamps = data.getLongArray("timestamps");
			// A batch without messages is skipped entirely, with no report and no timestamp saved.
			if (msgs == null) {
				break;
			}
			// Finds the newest time; timestamps {5, 9, 7} give 9. With no timestamps last stays 0
			// and is saved only if it is newer than worker.timestamp.
			long last = 0;
			for (int i = 0; timestamps != null && i < timestamps.length; i++) {
				last = Math.max(last, timestamps[i]);
			}
			saveTimestamp(last);
			PushWorker.reportMessages(worker, msgids);
			if (worker.offlineMessagesPushListener != null) {
				worker.offlineMessagesPushListener.onOfflineMessages(msgids, msgs, timestamps);
			} else {
				// Each message goes to onMessage. When the id or time arrays are missing or
				// shorter than msgs, the id is null and the time 0.
				for (int i = 0; i < msgs.length; i++) {
					worker.callback.onMessage(msgids != null && i < msgids.length ? msgids[i] : null, msgs[i],
							timestamps != null && i < timestamps.length ? timestamps[i] : 0);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/** Keeps the newest message time, sent with the next bind so older messages are not repeated. */
	private void saveTimestamp(long timestamp) {
		if (timestamp > worker.timestamp) {
			worker.timestamp = timestamp;
			worker.saveTimestamp(timestamp);
		}
	}
}
