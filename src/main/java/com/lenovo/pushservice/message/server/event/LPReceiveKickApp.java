/*
 * Carries the protobuf body of a server-side unbind of an app: the app id, open id and reason, all
 * strings at tags 1 to 3.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x01010F02", event = 10104, describe = "服务器解绑", body=LPBodyType.protobuf)
public class LPReceiveKickApp extends LPReceiveObject {

	@LPProtoParam(tag = 1, fieldType=FieldType.STRING)
	public String appid;

	@LPProtoParam(tag = 2, fieldType=FieldType.STRING)
	public String openid;

	/**
	 * Free text, not a numeric code, and it is null until assigned.
	 */
	@LPProtoParam(tag = 3, fieldType=FieldType.STRING)
	public String reason;
}
