/*
 * Decides whether another connect is allowed by counting recent records in a time window; on
 * refusal it schedules the restrictor's ThawTask for when the oldest counted record leaves the
 * window.
 */
package com.lenovo.pushservice.message.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the restrictor's records (newest first) inside a time slot.
 */
class RecordWindow {
	static boolean check(LPConnectRestrictor restrictor, ConnectRecord record, boolean mobileOnly, long slot, int times) {
		// A slot or limit of zero or less turns the rule off.
		if (slot <= 0 || times <= 0) {
			return true;
		}
		List copy;
		// The list is copied under the restrictor's lock and then scanned without holding it.
		synchronized (restrictor) {
			copy = new ArrayList(restrictor.records);
		}
		int count = 0;
		long oldest = record.time;
		for (Object o : copy) {
			ConnectRecord r = (ConnectRecord) o;
			// Records are newest first, so the first one at least a slot older ends the scan.
			if (record.time - r.time >= slot) {
				break;
			}
			if (!mobileOnly || !r.wifi) {
				count++;
				oldest = r.time;
			}
		}
		if (count >= times) {
			// The delay is when the oldest counted record leaves the slot: slot 60000, now 100000,
			// oldest 50000 gives 10000.
			restrictor.thawTask.start(oldest + slot - record.time);
			return false;
		}
		return true;
	}
}
