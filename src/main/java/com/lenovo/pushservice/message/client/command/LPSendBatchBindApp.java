/*
 * Command body for binding several apps in one request. Each list becomes a repeated protobuf
 * field under tags 1 to 4, the same tags the single bind command uses for appid, openid, timestamp
 * and state3G. No paramLost override is declared here.
 */
package com.lenovo.pushservice.message.client.command;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

import java.util.List;

/**
 * 批量绑定动作
 */
@LPSendProtocol(id = "0x01070F01", body = LPBodyType.protobuf, describe = "批量绑定")
public class LPSendBatchBindApp extends LPSendObject{
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, repeated = true, tag = 1)
	public List appids;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, repeated = true, tag = 2)
	public List openids;
	@LPProtoParam(fieldType = WireFormat.FieldType.INT64, repeated = true, tag = 3)
	public List timestamps;
	@LPProtoParam(fieldType = WireFormat.FieldType.INT32, repeated = true, tag = 4)
	public List state3Gs;
	
}
