/*
 * Carries the protobuf body of the disable-connection protocol, whose single INT32 field at tag 1
 * gives a count of seconds.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x01080F02", event = 10116, describe = "禁用连接", body=LPBodyType.protobuf)
public class LPReceiveDisablePush extends LPReceiveObject {
	
	/**
	 * It is 0 until assigned.
	 */
	@LPProtoParam(tag = 1, fieldType=FieldType.INT32)
	public int sleepSeconds;
}
