/*
 * Serializes outgoing messages into frames. Raw IM payloads and annotated command objects are both
 * placed in an LPWrapProtocol with an id, an optional time, a body and an optional checksum.
 * encode(LPWrapProtocol) then serializes that envelope and passes it through
 * ProtobufVarint32LengthFieldPrepender. Each overload returns null for a null input, and the log
 * builder is filled only when it is given.
 */
package com.lenovo.pushservice.message.protocol;

import android.annotation.SuppressLint;

import com.google.protobuf.Buf;
import com.google.protobuf.ByteString;
import com.google.protobuf.ProtobufVarint32LengthFieldPrepender;
import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.protocol.util.LPMessageUtil;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * protobuff编码器
 */
@SuppressLint ("UseSparseArrays")
public class LPProtobufEncoder {

	public static byte[] encode(LPSendIm im) throws IOException {
		return encode(im, null);
	}

	public static byte[] encode(LPSendIm im, StringBuilder log)
			throws IOException {
		if (im == null) {
			return null;
		}

		LPWrapProtocol proto = new LPWrapProtocol();
		proto.setId(im.protoid);
		proto.setTime(System.currentTimeMillis());
		proto.setBody(ByteString.copyFrom(im.data));
		// The checksum is set last, after id, time and body are in place.
		LPMessageUtil.setCheckSum(proto);

		if (log != null) {
			log.append("--\u53d1\u9001IM\n");
			// The id is written in hex after a fixed 0x000 prefix, so id 33 logs as 0x00021 and id
			// 4096 as 0x0001000.
			log.append("  \u3010id\u30110x000" + Integer.toHexString(proto.getId()) + "\n");
			log.append("  \u3010\u65f6\u95f4\u3011" + proto.getTime() + "\n");
			log.append("  \u3010\u6821\u9a8c\u3011" + proto.getCheckSum() + "\n");
		}

		return encode(proto);
	}

	public static byte[] encode(LPWrapProtocol proto) throws IOException {
		if (proto == null) {
			return null;
		}
		return ProtobufVarint32LengthFieldPrepender
				.encode(Buf.wrappedBuffer(proto.toByteArray())).array();

	}

	public static byte[] encode(Object msg) throws IOException,
			IllegalAccessException {
		return encode(msg, null);
	}

	public static byte[] encode(Object msg, StringBuilder log)
			throws IOException, IllegalAccessException {
		// An object without LPSendProtocol cannot be encoded and gives null instead of an
		// exception.
		if (msg == null || !msg.getClass().isAnnotationPresent(LPSendProtocol.class)) {
			return null;
		}

		LPSendProtocol config = msg.getClass().getAnnotation(
				LPSendProtocol.class);
		LPProtocolConfig protoconfig = LPProtocolManager.getProtocolConfig(config
				.id());

		LPWrapProtocol proto = new LPWrapProtocol();
		proto.setId(protoconfig.getProtoId());

		Map<Integer, Object> body = null;
		// Without the time flag the time stays 0, and LPWrapProtocol.toByteArray then leaves tag 2
		// out entirely.
		if (config.time()) {
			proto.setTime(System.currentTimeMillis());
		}

		if (config.body() == LPBodyType.protobuf) {
			body = new HashMap<Integer, Object>();
			Field[] fields = msg.getClass().getFields();
			if (fields != null) {
				for (Field f : fields) {
					if (f.isAnnotationPresent(LPProtoParam.class)) {
						LPProtoParam param = f.getAnnotation(LPProtoParam.class);
						// Every annotated public field is stored under its tag, null values
						// included; turning them into bytes depends on the config's field type
						// map.
						body.put(param.tag(), f.get(msg));// 把参数转换成map序列化
					}
				}
			}
			proto.setBody(ByteString.copyFrom(LPProtobufUtil
					.toByteArray(body, protoconfig.getFieldTypeMap())));

		}
		// When requested, the checksum is set after id, time and body.
		if (config.checksum()) {
			LPMessageUtil.setCheckSum(proto);
		}

		if (log != null) {
			log.append("--" + config.describe() + "\n");
		}
		LPProtobufUtil.generateLog(log, proto, body);

		return encode(proto);
	}
}
