package com.lenovo.pushservice.model;

import java.util.Map;

/**
 * Apps refused on mobile data, each with the time (millis, as text) it was restricted.
 */
public class RestrictClientList {
	public Map clientTimes;

	@Override
	public String toString() {
		return String.valueOf(clientTimes);
	}
}
