/*
 * Parcelable record of one push command for an app identity, carried in broadcast intents.
 * writeToParcel fixes the field order, and CREATOR must read the fields back in that same order.
 */
package com.lenovo.pushsdk.broadcast;

import android.os.Parcel;
import android.os.Parcelable;

public class PushBroadCastInfo implements Parcelable {

	public static int getBooleanValue(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * Only positive values are true, so a negative value reads as false.
	 */
	public static boolean getValueFromInt(int value) {
		return value > 0;
	}

	public int parcelableVersion = 1;
	public String appId;
	public String openId;
	public boolean openUserid;
	public long pushTimeStamp;
	public int pushCmd;

	@Override
	public int describeContents() {
		return 0;
	}
	public static final Creator CREATOR = new PushBroadCastInfoCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(parcelableVersion);
		dest.writeString(appId);
		dest.writeString(openId);
		// The boolean is written as an int through getBooleanValue (1 or 0), so the reader must
		// read an int here.
		dest.writeInt(getBooleanValue(openUserid));
		dest.writeInt(pushCmd);
		dest.writeLong(pushTimeStamp);
	}
}
