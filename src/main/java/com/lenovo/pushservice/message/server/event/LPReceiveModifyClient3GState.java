/*
 * Carries the protobuf body of the modify-client-3G-state protocol: an int state at tag 1 and the
 * app id it applies to at tag 2.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x01060F02", event = 10114, describe = "修改客户端3G状态", body=LPBodyType.protobuf)
public class LPReceiveModifyClient3GState extends LPReceiveObject {

	/**
	 * The values this int may take are not defined here, and it is 0 until assigned.
	 */
	@LPProtoParam(tag = 1, fieldType=FieldType.INT32)
	public int state3G;

	@LPProtoParam(tag = 2, fieldType=FieldType.STRING)
	public String appid;

}
