/*
 * Carries the protobuf body of the IM bind result: a user id at tag 1, an int code at tag 2 and a
 * message at tag 3.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x00030202", event = 10110, describe = "绑定IM结果", body=LPBodyType.protobuf)
public class LPReceiveBindImResult extends LPReceiveObject {
	/**
	 * Protobuf tags are scoped to one message, so numbering starts again at 1 here. Until
	 * assigned, the String fields are null.
	 */
	@LPProtoParam(tag = 1, fieldType=FieldType.STRING)
	public String userid;

	@LPProtoParam(tag = 2, fieldType=FieldType.INT32)
	public int ret;

	@LPProtoParam(tag = 3, fieldType=FieldType.STRING)
	public String msg;

}
