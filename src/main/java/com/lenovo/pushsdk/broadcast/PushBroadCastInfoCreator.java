/*
 * Builds a PushBroadCastInfo by reading a fixed sequence: version, app id, open id, openUserid as
 * an int mapped back by getValueFromInt, command and timestamp. The order must match the writer
 * exactly, or every field after a mismatch is read wrong.
 */
package com.lenovo.pushsdk.broadcast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PushBroadCastInfo in the order writeToParcel writes it.
 */
class PushBroadCastInfoCreator implements Parcelable.Creator<PushBroadCastInfo> {
	@Override
	public PushBroadCastInfo createFromParcel(Parcel source) {
		PushBroadCastInfo info = new PushBroadCastInfo();
		info.parcelableVersion = source.readInt();
		info.appId = source.readString();
		info.openId = source.readString();
		info.openUserid = PushBroadCastInfo.getValueFromInt(source.readInt());
		info.pushCmd = source.readInt();
		info.pushTimeStamp = source.readLong();
		return info;
	}

	@Override
	public PushBroadCastInfo[] newArray(int size) {
		return new PushBroadCastInfo[size];
	}
}
