package com.lenovo.pushservice.message;

import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.util.LPDevUtil;

/**
 * Disconnect when the screen is off and the config says to close then (policy 2).
 */
class ScreenOffCloseStrategy extends PushStrategy {
	ScreenOffCloseStrategy(LPServiceMessenger messenger) {
		super(messenger);
	}

	@Override
	boolean shouldDisconnect() {
		return PushConfig.dynamicConfig.screenOffClosePolicy == 2 && LPDevUtil.isScreenOff(messenger.getContext());
	}
}
