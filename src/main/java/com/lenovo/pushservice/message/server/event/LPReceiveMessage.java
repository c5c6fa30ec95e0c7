/*
 * Carries the protobuf body of one received push message: app and open ids, send time, expiry,
 * message id, text and package name at tags 1 to 7. The toString override joins only the five
 * String fields and leaves out the two long fields.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;

@LPReceiveProtocol(id = "0x01020F02", event = 10105, describe = "收到消息", body=LPBodyType.protobuf)
public class LPReceiveMessage extends LPReceiveObject {
	@LPProtoParam(tag = 1, fieldType=FieldType.STRING)
	public String appid;
	@LPProtoParam(tag = 2, fieldType=FieldType.STRING)
	public String openid;
	
	/**
	 * 消息下发时间
	 */
	@LPProtoParam(tag = 3, fieldType=FieldType.INT64)
	public long timestamp;

	/**
	 * Read as INT64 into a long; no unit or reference point for it is set in this class.
	 */
	@LPProtoParam(tag = 4, fieldType=FieldType.INT64)
	public long expire;

	@LPProtoParam(tag = 5, fieldType=FieldType.STRING)
	public String msgid;

	@LPProtoParam(tag = 6, fieldType=FieldType.STRING)
	public String msg;

	@LPProtoParam(tag = 7, fieldType=FieldType.STRING)
	public String pkg;
	
	/**
	 * Appends each field after a label, separated by " | ". A null field prints as null, so appid
	 * "a" with the rest unset gives "appid:a | openid:null | msgid:null | msg:null | pkg:null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("appid:").append(appid);
		sb.append(" | openid:").append(openid);
		sb.append(" | msgid:").append(msgid);
		sb.append(" | msg:").append(msg);
		sb.append(" | pkg:").append(pkg);
		return sb.toString();
	}
}
