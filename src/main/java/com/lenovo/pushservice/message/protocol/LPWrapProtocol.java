/*
 * Holds the outer envelope of every packet, made of an id, checksum, timestamp and opaque body,
 * and maps these to protobuf tags 1 to 4. getTypeMap supplies the tag-to-type table that both
 * toByteArray here and LPProtobufDecoder.decode use, so the encoding and decoding sides must keep
 * the same numbering.
 */
package com.lenovo.pushservice.message.protocol;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.FieldDescriptorType;
import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint ("UseSparseArrays")
/**
 * protobuff对象包装，对象序列化结果
 */
public class LPWrapProtocol {
	/**
	 * 协议包ID
	 */
	private int id;
	/**
	 * 校验和
	 */
	private String checkSum;
	/**
	 * 时间戳
	 */
	private long time;
	/**
	 * 协议包内容
	 */
	private ByteString body;
	
    // Tag-to-descriptor table, built on first use and shared by all instances.
    private static Map fieldMapType;

	/**
	 * @return id 返回 id。
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id 要设置的 id。
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return checkSum 返回 checkSum。
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * @param checkSum 要设置的 checkSum。
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * @return time 返回 time。
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @param time 要设置的 time。
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * @return body 返回 body。
	 */
	public ByteString getBody() {
		return body;
	}

	/**
	 * @param body 要设置的 body。
	 */
	public void setBody(ByteString body) {
		this.body = body;
	}
	
	public static Map getTypeMap()
    {

    	// Built once on the first call; later calls return the same map.
    	if (null == fieldMapType)
    	{
    		fieldMapType = new HashMap();
    		fieldMapType.put(1, new FieldDescriptorType(1, WireFormat.FieldType.INT32, false));
    		fieldMapType.put(2, new FieldDescriptorType(2, WireFormat.FieldType.INT64, false));
    		fieldMapType.put(3, new FieldDescriptorType(3, WireFormat.FieldType.STRING, false));
    		fieldMapType.put(4, new FieldDescriptorType(4, WireFormat.FieldType.BYTES, false));
    	}
    	return fieldMapType;
    }
	
	public byte[] toByteArray() throws IOException 
	{
		Map target = new HashMap<Integer, Object>();
		// The id is always written, even when it is 0; the other three tags are written only when
		// set: time above 0, a non-empty checksum, and a non-null, non-empty body.
		target.put(1, this.id);
		if(time > 0)
		{
			target.put(2, this.time);
		}
		
		if(!TextUtils.isEmpty(checkSum))
		{
			target.put(3, this.checkSum);
		}
		
		if(body != null && !body.isEmpty())
		{
			target.put(4, this.body);
		}
		// Serialized through the same table that LPProtobufDecoder.decode parses with, so the four
		// tags survive a round trip.
		return LPProtobufUtil.toByteArray(target, LPWrapProtocol.getTypeMap());
	}
}
