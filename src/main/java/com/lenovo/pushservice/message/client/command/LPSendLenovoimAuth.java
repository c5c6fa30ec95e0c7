/*
 * Command for authentication. token, network, operator, version, state3G and configVersion are
 * tagged for the body, while userid, ip and port are untagged connection details. paramLost flags
 * the command when token, ip or userid is null or empty, or when port is zero or negative; for
 * example, port 0 fails and port 1 passes.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

@LPSendProtocol(id = "0x00010F01", body = LPBodyType.protobuf, describe = "鉴权")
public class LPSendLenovoimAuth extends LPSendObject{
	public String userid;
	
	public String ip;
	public int port;
	
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 1)
	public String token;
	
	@LPProtoParam(fieldType = WireFormat.FieldType.INT32, tag = 2)
	public int network;
	
	@LPProtoParam(fieldType = WireFormat.FieldType.INT64, tag = 4)
	public long version;
	
	@LPProtoParam(fieldType = WireFormat.FieldType.INT32, tag = 3)
	public int operator;
	
	@LPProtoParam(fieldType = WireFormat.FieldType.INT32, tag = 5)
	public int state3G;
	
	@LPProtoParam(fieldType = WireFormat.FieldType.INT64, tag = 6)
	public long configVersion;
	
	@Override
	public boolean paramLost() {
		if(TextUtils.isEmpty(token) || TextUtils.isEmpty(ip) 
				||  port <= 0
				||  TextUtils.isEmpty(userid)){
			return true;
		}
		return false;
	}

	
}
