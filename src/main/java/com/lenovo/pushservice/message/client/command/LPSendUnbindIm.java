/*
 * Command for unbinding an IM user, whose body holds only userid under tag 1, while pkg stays
 * untagged. paramLost returns true if either userid or pkg is null or empty, so both must be set
 * before sending.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

/**
 * 协议名称:unbindIm 协议编号 : 0x00030201
 */
@LPSendProtocol(id = "0x00030201", body = LPBodyType.protobuf, describe = "解绑im")
public class LPSendUnbindIm extends LPSendObject {
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 1)
	public String userid;
	public String pkg;

	@Override
	public boolean paramLost() {
		if(TextUtils.isEmpty(userid) || TextUtils.isEmpty(pkg)){
			return true;
		}
		return false;
	}

}
