/*
 * Stores a context along with two string keys, a day length of 1000*60*60*24 = 86,400,000 ms, and
 * a limit of 90 days; it defines no methods beyond the constructor.
 */
package com.lenovo.music.channel;

import android.content.Context;

public class LaunchTracker {
	private final Context context;
	private final String firstLaunchKey = "com.lenovo.music/first_launch_date";
	private final String conversionKey = "com.lenovo.music/converstion_from_offline";
	private final long oneDayMillis = 1000*60*60*24;
	private final long expiryDays = 90;
	
	public LaunchTracker(Context context) {
		this.context = context;
	}
}
