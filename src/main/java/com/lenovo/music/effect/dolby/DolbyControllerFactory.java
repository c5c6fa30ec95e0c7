/*
 * Picks a controller from the mode reported by MusicApp's app environment. It returns null for a
 * null Context or when no mode matches, so callers must check the result.
 */
package com.lenovo.music.effect.dolby;

import android.content.Context;

import com.lenovo.music.MusicApp;

public class DolbyControllerFactory {

	public static DolbyController create(Context context, int sessionId) {

		if (context == null) {
			return null;
		}

		DolbyController DolbyController = null;

		// If several mode checks are true, the first one in this order wins: DS service, default,
		// broadcast, then mode switching.
		if (MusicApp.getAppEnvironment().isDsServiceMode()) {
			DolbyController = new DsServiceDolbyController(context, sessionId);
		}

		else if (MusicApp.getAppEnvironment().isDefaultMode()) {
			DolbyController = new DefaultDolbyController(context, sessionId);
		}

		else if (MusicApp.getAppEnvironment().isBroadcastMode()) {
			DolbyController = new BroadcastDolbyController(context, sessionId);
		}

		else if (MusicApp.getAppEnvironment().isModeSwitchingMode()) {
			DolbyController = new ModeSwitchingDolbyController(context, sessionId);
		}

		return DolbyController;
	}
}
