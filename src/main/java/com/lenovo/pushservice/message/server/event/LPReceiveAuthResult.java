/*
 * Carries the protobuf body of the auth-result protocol, with tag 1 read as an int code and tag 2
 * as a text message.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x00050F02", event = 10101, describe = "鉴权结果", body=LPBodyType.protobuf)
public class LPReceiveAuthResult extends LPReceiveObject {
	
	/**
	 * Declared INT32, so it fits a Java int, and it stays 0 until assigned.
	 */
	@LPProtoParam(tag = 1, fieldType=FieldType.INT32)
	public int ret;

	@LPProtoParam(tag = 2, fieldType=FieldType.STRING)
	public String msg;
}
