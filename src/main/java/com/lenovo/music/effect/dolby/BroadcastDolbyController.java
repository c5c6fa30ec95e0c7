/*
 * On start, sends a broadcast asking for profile type 1, which the inline note calls music. Stop
 * keeps the inherited empty body.
 */
package com.lenovo.music.effect.dolby;

import android.content.Context;
import android.content.Intent;

public class BroadcastDolbyController extends BaseDolbyController {

	private int audioSessionId;

	public BroadcastDolbyController(Context context, int sessionId) {

		super(context);
		audioSessionId = sessionId;
	}

	@Override
	public void start() {

		// Without a Context no broadcast is sent, so start does nothing.
		if (getContext() != null) {
			Intent setProfileType = new Intent("com.dolby.ds1appUI.SET_PROFILE_TYPE");
			setProfileType.putExtra("PROFILE_TYPE", 1); // set the profile to
												// "music"
			getContext().sendBroadcast(setProfileType);
		}
	}
}
