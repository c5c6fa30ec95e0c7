package com.lenovo.pushsdk;

import android.content.Context;

/**
 * Stops an app's push without the service: tells the service hosts by broadcast and removes the
 * app from the stored bind clients.
 */
class ForceStopRunnable implements Runnable {
	private final Context mContext;
	private final String appId;
	private final boolean openUserid;
	private final String openId;
	private final PushWorker.Done done;

	ForceStopRunnable(Context context, String appId, boolean openUserid, String openId, PushWorker.Done done) {
		this.mContext = context;
		this.appId = appId;
		this.openUserid = openUserid;
		this.openId = openId;
		this.done = done;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		PushUtil.sendUnbindBroadcast(mContext, appId, openUserid, openId, now);
		PushUtil.clearLocalClients(mContext, appId, openUserid, openId, done);
	}
}
