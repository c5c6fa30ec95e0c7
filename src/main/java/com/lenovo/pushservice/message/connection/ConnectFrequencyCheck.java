package com.lenovo.pushservice.message.connection;

import com.lenovo.pushservice.service.PushConfig;

/**
 * Refuses a connect when restrictANTimes connects were allowed within the last
 * restrictANTimeSlot milliseconds; the thaw is set for when the oldest of them leaves the slot.
 */
class ConnectFrequencyCheck {
	private final LPConnectRestrictor restrictor;
	private final ConnectRecord record;

	ConnectFrequencyCheck(LPConnectRestrictor restrictor, ConnectRecord record) {
		this.restrictor = restrictor;
		this.record = record;
	}

	boolean check() {
		return RecordWindow.check(restrictor, record, false, PushConfig.dynamicConfig.restrictANTimeSlot,
				PushConfig.dynamicConfig.restrictANTimes);
	}
}
