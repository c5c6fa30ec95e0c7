/*
 * Carries the protobuf body of a batch of received messages for one app and open id. Send times,
 * expiries, message ids and texts are repeated fields at tags 3 to 6.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

import java.util.List;

@LPReceiveProtocol(id = "0x01050F02", event = 10113, describe = "批量收到消息", body=LPBodyType.protobuf)
public class LPReceiveMessageBatch extends LPReceiveObject {

	@LPProtoParam(tag = 1, fieldType=FieldType.STRING)
	public String appid;

	@LPProtoParam(tag = 2, fieldType=FieldType.STRING)
	public String openid;

	/**
	 * This is a raw List, so the INT64 element type comes only from the annotation and no element
	 * type is checked at compile time. Readers must cast each entry, and the list is null until
	 * assigned.
	 */
	@LPProtoParam(tag = 3, fieldType=FieldType.INT64, repeated=true)
	public List timestamps;

	@LPProtoParam(tag = 4, fieldType=FieldType.INT64, repeated=true)
	public List expires;

	@LPProtoParam(tag = 5, fieldType=FieldType.STRING, repeated=true)
	public List msgids;

	@LPProtoParam(tag = 6, fieldType=FieldType.STRING, repeated=true)
	public List msgs;


}
