/*
 * Receipt for one delivered message, carrying appid, openid and msgid under tags 1 to 3. paramLost
 * requires only appid and msgid to be non-empty, so a receipt with an empty openid is accepted.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

@LPSendProtocol(id = "0x01040F01", body = LPBodyType.protobuf, describe = "消息回执")
public class LPSendMsgStatus extends LPSendObject {
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 1)
	public String appid;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 2)
	public String openid;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 3)
	public String msgid;

	@Override
	public boolean paramLost() {
		if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(msgid)){
			return true;
		}
		return false;
	}
}
