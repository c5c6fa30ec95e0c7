/*
 * Command for binding a single app. Only appid, openid, timestamp and state3G carry protobuf tags
 * for the body. pkg, openUserid, rebind and the screen-off, wifi-only and wake-policy settings
 * have no tag, so they stay on the object for local use.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat;
import com.lenovo.pushsdk.ChannelWakePolicy;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;
import com.lenovo.pushservice.model.LPState3GModel;

@LPSendProtocol(id = "0x01020F01", body = LPBodyType.protobuf, describe = "绑定")
public class LPSendBindApp extends LPSendObject{
	
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 1)
	public String appid;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 2)
	public String openid;
	@LPProtoParam(fieldType = WireFormat.FieldType.INT64, tag = 3)
	public long timestamp;
	/**
	 * Defaults to SUPPORT_3G, so a caller that never sets it binds with 3G allowed.
	 */
	@LPProtoParam(fieldType = WireFormat.FieldType.INT32, tag = 4)
	public int state3G = LPState3GModel.SUPPORT_3G;
	public String pkg;
	public boolean openUserid;
	public boolean rebind;
	//绑定屏幕状态开关
	public boolean screenOffPush2 = false;
	//绑定只wifi状态开关
	public boolean onlyWifiPush = true;
	/**
	 绑定存活策略
	 */
	public int channelWakePolicy = ChannelWakePolicy.WAKE_WHEN_MESSAGE_PUSH;
	
	@Override
	public boolean paramLost() {
		// openid is not checked, so a bind with an empty openid still passes.
		if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(pkg)){
			return true;
		}
		return false;
	}

}
