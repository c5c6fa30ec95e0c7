package com.lenovo.pushservice.message.connection;

import com.lenovo.pushservice.service.PushConfig;

/**
 * On mobile data, refuses a connect when restrictPNTimes mobile connects were allowed within the
 * last restrictPNTimeSlot milliseconds.
 */
class MobileTrafficCheck {
	private final LPConnectRestrictor restrictor;
	private final ConnectRecord record;

	MobileTrafficCheck(LPConnectRestrictor restrictor, ConnectRecord record) {
		this.restrictor = restrictor;
		this.record = record;
	}

	boolean check() {
		return RecordWindow.check(restrictor, record, true, PushConfig.dynamicConfig.restrictPNTimeSlot,
				PushConfig.dynamicConfig.restrictPNTimes);
	}
}
