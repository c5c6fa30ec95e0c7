package com.lenovo.pushservice.message;

import android.content.Context;

import com.lenovo.pushservice.model.LPLocalDataModel;

/**
 * The server's "disable push for n seconds": the end time is stored, and push is disabled until
 * then.
 */
class PushPolicy {
	private final Context mContext;

	PushPolicy(Context context) {
		mContext = context;
	}

	boolean isPushDisabled() {
		return LPLocalDataModel.getInstance(mContext).getPushWakeTime() > System.currentTimeMillis();
	}

	/**
	 * Returns whether push is disabled now; 0 or less seconds clears the pause.
	 */
	boolean disablePush(int sleepSeconds) {
		LPLocalDataModel.getInstance(mContext).savePushWakeTime(sleepSeconds);
		return sleepSeconds > 0;
	}
}
