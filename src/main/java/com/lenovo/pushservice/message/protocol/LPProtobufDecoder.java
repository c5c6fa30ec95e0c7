/*
 * Turns received frames into objects in two stages. decode reads the envelope fields of a frame
 * into an LPWrapProtocol. decodeBody looks up the protocol config by packet id and parses a
 * protobuf body into a tag-to-value map. decodeObject builds the result: a raw LPReceiveIm for ids
 * with no config, or an instance of the configured class whose annotated public fields are filled
 * from that map by tag.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.Buf;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;
import com.lenovo.pushservice.message.server.event.LPReceiveIm;
import com.lenovo.pushservice.message.server.event.LPReceiveObject;
import com.lenovo.pushservice.util.LPLogUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * protobuff解码器
 */
public class LPProtobufDecoder {
	private static final String TAG = LPProtobufDecoder.class.getSimpleName();

	/**
	 * Reads straight from the backing array starting at readerIndex without moving the Buf's own
	 * indices, so the Buf must be array-backed.
	 */
	public static LPWrapProtocol decode(Buf buf) throws IOException {
		LPWrapProtocol msg = null;
		CodedInputStream input = null;
		input = CodedInputStream.newInstance(buf.array(),
				buf.readerIndex(), buf.readableBytes());

		Map resultMap = LPProtobufUtil.parse(input, LPWrapProtocol.getTypeMap());

		msg = new LPWrapProtocol();

		// Tags 1 to 4 follow LPWrapProtocol.getTypeMap, and the casts expect the types that map
		// declares; an absent tag leaves the default, for example id 0 or a null body.
		if (resultMap.containsKey(1)) {
			msg.setId((Integer) resultMap.get(1));
		}

		if (resultMap.containsKey(2)) {
			msg.setTime((Long) resultMap.get(2));
		}

		if (resultMap.containsKey(3)) {
			msg.setCheckSum((String) resultMap.get(3));
		}

		if (resultMap.containsKey(4)) {
			msg.setBody((ByteString) resultMap.get(4));
		}

		return msg;
	}

	public static Map decodeBody(LPWrapProtocol proto) {
		// Stays null for an unknown id, a body type other than protobuf, a missing body, or a
		// parse error, which is logged.
		Map resultMap = null;
		LPProtocolConfig config = LPProtocolManager.getProtocolConfig(proto
				.getId());
		if (config == null) {
			LPLogUtil.error(TAG,
					"\u627e\u4e0d\u5230\u5bf9\u5e94\u7684\u534f\u8bae:" + LPProtobufUtil.getStringProtoid(proto.getId()));
		} else if (config.getBodyType() == LPBodyType.protobuf
				&& proto.getBody() != null) {
			try {
				resultMap = LPProtobufUtil.parse(proto.getBody().toByteArray(),
						config.getFieldTypeMap());
			} catch (Exception e) {
				LPLogUtil.error(TAG, "decodeBody", e);
			}
		}

		return resultMap;
	}

	public static Object decodeObject(LPWrapProtocol proto) {
		return decodeObject(proto, null);
	}

	public static Object decodeObject(LPWrapProtocol proto, StringBuilder log) {
		Object obj = null;
		LPProtocolConfig config = LPProtocolManager.getProtocolConfig(proto
				.getId());
		// Ids without a config pass through as an IM that carries the raw body bytes.
		if (config == null) {
			LPReceiveIm im = new LPReceiveIm();
			obj = im;
			im.protoid = proto.getId();
			im.data = proto.getBody() == null ? null : proto.getBody().toByteArray();
			if (log != null) {
				log.append("--\u6536\u5230IM\n");
			}
			LPProtobufUtil.generateLog(log, proto, null);

		} else {
			Map data = decodeBody(proto);

			// Configured classes that do not derive from LPReceiveObject yield null, although the
			// body has already been decoded above.
			if (LPReceiveObject.class.isAssignableFrom(config.getProtoClass())) {
				if (log != null) {
					LPReceiveProtocol custom = (LPReceiveProtocol) config.getProtoClass()
							.getAnnotation(LPReceiveProtocol.class);
					log.append("--" + custom.describe() + "\n");

					LPProtobufUtil.generateLog(log, proto, data);
				}

				try {
					obj = config.getProtoClass().newInstance();
					// getFields returns only public fields, inherited ones included, so an
					// annotated field that is not public is never filled.
					Field[] fields = config.getProtoClass().getFields();
					if (data != null && fields != null) {
						for (Field f : fields) {
							if (f.isAnnotationPresent(LPProtoParam.class)) {
								LPProtoParam param = f
										.getAnnotation(LPProtoParam.class);
								Object v = data.get(param.tag());
								// A tag missing from the body leaves the field at its constructor
								// default instead of overwriting it with null.
								if (v != null) {
									f.setAccessible(true);
									f.set(obj, v);
								}
							}
						}
					}
				} catch (Exception e) {
					LPLogUtil.error(TAG, "decodeObject", e);
					// Any reflection failure, such as no public no-arg constructor or a value of
					// the wrong type for a field, throws away the partly filled object.
					obj = null;
				}
			}
		}

		return obj;
	}

}
