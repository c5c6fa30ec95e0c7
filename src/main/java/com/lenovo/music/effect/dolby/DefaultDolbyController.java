/*
 * Keeps the inherited empty start and stop, so it does nothing on either call.
 */
package com.lenovo.music.effect.dolby;

import android.content.Context;

public class DefaultDolbyController extends BaseDolbyController {

	public DefaultDolbyController(Context context, int sessionId) {
		super(context);
	}

}
