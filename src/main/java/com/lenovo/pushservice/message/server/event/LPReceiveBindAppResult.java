/*
 * Carries the protobuf body of the bind result for one app. Tags 1 and 2 hold the app id and open
 * id, tag 3 an int code, and tag 4 its message.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x01030F02", event = 10102, describe = "绑定结果", body=LPBodyType.protobuf)
public class LPReceiveBindAppResult extends LPReceiveObject {

	@LPProtoParam(tag = 1, fieldType=FieldType.STRING)
	public String appid;

	@LPProtoParam(tag = 2, fieldType=FieldType.STRING)
	public String openid;

	/**
	 * Declared INT32, so it fits a Java int, and it reads 0 until assigned.
	 */
	@LPProtoParam(tag = 3, fieldType=FieldType.INT32)
	public int ret;

	@LPProtoParam(tag = 4, fieldType=FieldType.STRING)
	public String msg;
}
