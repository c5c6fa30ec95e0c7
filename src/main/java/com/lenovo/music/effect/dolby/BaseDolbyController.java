/*
 * Stores the Context for subclasses and gives start and stop empty bodies, so subclasses override
 * only what they need.
 */
package com.lenovo.music.effect.dolby;

import android.content.Context;

public class BaseDolbyController implements DolbyController {

	private Context context = null;

	public BaseDolbyController(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	public Context getContext() {
		return context;
	}
}
