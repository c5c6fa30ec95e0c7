/*
 * Receipt for many messages of one app in a single command. It keeps the same appid and openid
 * tags as the single receipt and carries the message ids as a repeated string field under tag 3.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;
import com.lenovo.pushservice.util.LPCollectionUtil;

import java.util.List;

@LPSendProtocol(id = "0x01050F01", body = LPBodyType.protobuf, describe = "批量消息回执")
public class LPSendMsgStatusBatch extends LPSendObject {
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 1)
	public String appid;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 2)
	public String openid;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, repeated = true, tag = 3)
	public List msgids;

	@Override
	public boolean paramLost() {
		// An empty appid, or a msgids list that LPCollectionUtil reports as empty, makes the
		// command invalid; openid is not checked.
		if(TextUtils.isEmpty(appid) || LPCollectionUtil.isEmpty(msgids)){
			return true;
		}
		return false;
	}
}
