/*
 * Carries the protobuf body of the update-config protocol: a version at tag 1 and seventeen
 * settings at tags 2 through 18. Only the version is typed as a number (INT64, held in a long).
 * Every setting is declared STRING, so any code that needs a number, interval or count from one
 * must parse it and deal with null or non-numeric text. Tags run from 1 to 18 with no gaps.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x01090F02", event = 10117, describe = "更新配置", body=LPBodyType.protobuf)
public class LPReceiveConfig extends LPReceiveObject {

	/**
	 * A long holds any INT64 value, and it is 0 until assigned.
	 */
	@LPProtoParam(tag = 1, fieldType=FieldType.INT64)
	public long version;

	@LPProtoParam(tag = 2, fieldType=FieldType.STRING)
	public String timerWakeup;

	@LPProtoParam(tag = 3, fieldType=FieldType.STRING)
	public String heartbeatInterval;

	@LPProtoParam(tag = 4, fieldType=FieldType.STRING)
	public String heartbeatTimeout;

	@LPProtoParam(tag = 5, fieldType=FieldType.STRING)
	public String heartbeatResendTimes;

	@LPProtoParam(tag = 6, fieldType=FieldType.STRING)
	public String getTokenLooper;

	@LPProtoParam(tag = 7, fieldType=FieldType.STRING)
	public String reconnectInterval;

	@LPProtoParam(tag = 8, fieldType=FieldType.STRING)
	public String reconnectTimes;

	@LPProtoParam(tag = 9, fieldType=FieldType.STRING)
	public String releivePNInterval;

	@LPProtoParam(tag = 10, fieldType=FieldType.STRING)
	public String cmccReleivePNInterval;

	@LPProtoParam(tag = 11, fieldType=FieldType.STRING)
	public String restrictPNTimeSlot;

	@LPProtoParam(tag = 12, fieldType=FieldType.STRING)
	public String restrictPNTimes;

	@LPProtoParam(tag = 13, fieldType=FieldType.STRING)
	public String restrictANTimeSlot;

	@LPProtoParam(tag = 14, fieldType=FieldType.STRING)
	public String restrictANTimes;

	@LPProtoParam(tag = 15, fieldType=FieldType.STRING)
	public String screenOnReconnectPolicy;
	
	@LPProtoParam(tag = 16, fieldType=FieldType.STRING)
	public String screenOnReconnectDelay;
	
	@LPProtoParam(tag = 17, fieldType=FieldType.STRING)
	public String regetTokenTimes;
	
	/**
	 * This is the highest tag in use, and each tag in this class must stay unique.
	 */
	@LPProtoParam(tag = 18, fieldType=FieldType.STRING)
	public String screenOffClosePolicy;

}
