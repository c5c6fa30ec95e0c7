package com.lenovo.pushservice.message;

import android.content.Context;

import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.util.LPLogUtil;

/**
 * After a failed anonymous auth, asks for a new anonymous token up to regetTokenTimes times.
 */
public class LPReAnonAuth {
	private final Context mContext;
	private final LPServiceMessenger messenger;
	private int times;

	public LPReAnonAuth(Context context, LPServiceMessenger messenger) {
		mContext = context;
		this.messenger = messenger;
	}

	/**
	 * Whether another attempt was started; false once the attempts are used up.
	 */
	public boolean continueReauth() {
		if (times >= PushConfig.dynamicConfig.regetTokenTimes) {
			return false;
		}
		times++;
		LPLogUtil.log("LPReAnonAuth", "reauth " + times);
		new LPAnonTokenHandler(mContext, messenger).requestAnonToken();
		return true;
	}

	public void reset() {
		times = 0;
	}
}
