/*
 * Carries the protobuf body of the app unbind result, with the same layout as the bind result. App
 * id and open id sit at tags 1 and 2, an int code at tag 3 and a message at tag 4.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x01040F02", event = 10111, describe = "解绑结果", body=LPBodyType.protobuf)
public class LPReceiveUnbindAppResult extends LPReceiveObject {

	@LPProtoParam(tag = 1, fieldType=FieldType.STRING)
	public String appid;

	@LPProtoParam(tag = 2, fieldType=FieldType.STRING)
	public String openid;

	/**
	 * It is 0 until assigned.
	 */
	@LPProtoParam(tag = 3, fieldType=FieldType.INT32)
	public int ret;

	@LPProtoParam(tag = 4, fieldType=FieldType.STRING)
	public String msg;


}
