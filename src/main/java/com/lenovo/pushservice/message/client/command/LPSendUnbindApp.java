/*
 * Command for unbinding an app, with appid and openid in the body. pkg is untagged and is the only
 * field paramLost checks, so an unbind with an empty appid and openid still counts as complete.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

@LPSendProtocol(id = "0x01030F01", body = LPBodyType.protobuf, describe = "解绑")
public class LPSendUnbindApp extends LPSendObject {

	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 1)
	public String appid;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 2)
	public String openid;

	public String pkg;
	
	@Override
	public boolean paramLost() {
		if(TextUtils.isEmpty(pkg)){
			return true;
		}
		return false;
	}

}
