/*
 * Carries the protobuf body of a server-side IM unbind: a user id, an int code and a message at
 * tags 1 to 3. This is the same tag and type layout as the IM bind result.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x00040202", event = 10112, describe = "服务器解绑IM", body=LPBodyType.protobuf)
public class LPReceiveKickIm extends LPReceiveObject {

	@LPProtoParam(tag = 1, fieldType=FieldType.STRING)
	public String userid;

	/**
	 * It is 0 until assigned.
	 */
	@LPProtoParam(tag = 2, fieldType=FieldType.INT32)
	public int ret;

	@LPProtoParam(tag = 3, fieldType=FieldType.STRING)
	public String msg ;

	

}
