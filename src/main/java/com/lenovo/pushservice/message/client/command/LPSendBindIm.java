/*
 * Command for binding an IM user, whose body holds only token under tag 1. pkg and userid are
 * untagged but still required: paramLost returns true when any of the three is null or empty.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

/**
 * 协议名称: 绑定im用戶名
 * 协议编号: 0x00020201
 */
@LPSendProtocol(id = "0x00020201", body = LPBodyType.protobuf, describe = "绑定IM")
public class LPSendBindIm extends LPSendObject{
	public String pkg;
	
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 1)
	public String token;
	
	public String userid;
	
	@Override
	public boolean paramLost() {
		if(TextUtils.isEmpty(pkg) || TextUtils.isEmpty(token) 
				|| TextUtils.isEmpty(userid)){
			return true;
		}
		return false;
	}

}
