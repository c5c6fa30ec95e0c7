/*
 * Carries the protobuf body of the switch-server protocol: an int code, a message and a server
 * string at tags 1 to 3. Unlike every other receive type here, its annotation sets event to 0.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x00060F02", event = 0, describe = "切换服务器", body=LPBodyType.protobuf)
public class LPReceiveServerChange extends LPReceiveObject {

	@LPProtoParam(tag = 1, fieldType=FieldType.INT32)
	public int ret;

	@LPProtoParam(tag = 2, fieldType=FieldType.STRING)
	public String msg;

	/**
	 * Kept as a plain string, so any parsing of it is left to the code that reads it.
	 */
	@LPProtoParam(tag = 3, fieldType=FieldType.STRING)
	public String server;

}
