/*
 * Reads one protocol class by reflection into lookup tables keyed by tag number: one map holds the
 * protobuf field descriptor for each tag, the other holds the Java field name. A parser can use
 * the pair to decode a body and then set the matching field.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.FieldDescriptorType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * What one protocol class declares: its numeric id, body type and, for each LPProtoParam field,
 * the tag's type and name.
 */
public class LPProtocolConfig {
	private final int protoId;
	private final Class protoClass;
	private final LPBodyType bodyType;
	private final Map fieldTypeMap = new HashMap();
	private final Map fieldNameMap = new HashMap();

	LPProtocolConfig(int protoId, Class protoClass, LPBodyType bodyType) {
		this.protoId = protoId;
		this.protoClass = protoClass;
		this.bodyType = bodyType;
		// getFields sees only public fields, inherited ones included; a field without LPProtoParam
		// is ignored.
		for (Field f : protoClass.getFields()) {
			LPProtoParam param = f.getAnnotation(LPProtoParam.class);
			if (param != null) {
				// Two fields with the same tag share one key, so the one read last replaces the
				// other.
				fieldTypeMap.put(param.tag(), new FieldDescriptorType(param.tag(), param.fieldType(), param.repeated()));
				fieldNameMap.put(param.tag(), f.getName());
			}
		}
	}

	public int getProtoId() {
		return protoId;
	}

	public Class getProtoClass() {
		return protoClass;
	}

	public LPBodyType getBodyType() {
		return bodyType;
	}

	/**
	 * The live maps are returned, so a caller's change is seen by every other user of this config.
	 */
	public Map getFieldTypeMap() {
		return fieldTypeMap;
	}

	public Map getFieldNameMap() {
		return fieldNameMap;
	}
}
