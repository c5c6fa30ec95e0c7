/*
 * Command for uploading device information: a flat set of string fields, each tagged for the
 * protobuf body. No paramLost override is declared, so the caller decides which fields to fill. A
 * protobuf field is identified by its tag, not by where it is declared. Reordering these
 * declarations therefore changes nothing, while changing a tag changes how the receiver reads that
 * value.
 */
package com.lenovo.pushservice.message.client.command;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

/**
 * 上传设备信息
 */
@LPSendProtocol(id = "0x01060F01", body = LPBodyType.protobuf, describe = "上传设备信息")
public class LPSendDevInfo extends LPSendObject {

	/**
	 * Tags 1, 12, 13 and 14 are not used by any field here. A new field given one of them must
	 * match what the receiving side expects under that number.
	 */
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 8)
	public String density;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 9)
	public String deviceBrand;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 10)
	public String deviceId;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 3)
	public String deviceModel;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 2)
	public String deviceVendor;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 11)
	public String dpi;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 4)
	public String lang;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 18)
	public String operator;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 19)
	public String romVersion;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 5)
	public String osVersion;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 6)
	public String osdkVersion;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 7)
	public String resolution;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 17)
	public String networkType;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 16)
	public String location;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 15)
	public String pushSdkVersion;
	@LPProtoParam(fieldType = WireFormat.FieldType.STRING, tag = 20)
	public String otaModel;

}
