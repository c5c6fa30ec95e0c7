package com.lenovo.pushservice.message.protocol.util;

import android.annotation.SuppressLint;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.FieldDescriptorType;
import com.google.protobuf.FieldSet;
import com.google.protobuf.Internal;
import com.google.protobuf.WireFormat;
import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPProtocolConfig;
import com.lenovo.pushservice.message.protocol.LPProtocolManager;
import com.lenovo.pushservice.message.protocol.LPWrapProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

@SuppressLint("UseSparseArrays")
public class LPProtobufUtil {
    public static void generateLog(StringBuilder debugLog, LPWrapProtocol wrapMsg, Map map) {
        if (debugLog == null)
            return;
        debugLog.append("  【id】0x000" + Integer.toHexString(wrapMsg.getId()));
        debugLog.append("\n  【时间】" + wrapMsg.getTime());
        debugLog.append("\n  【校验】" + wrapMsg.getCheckSum());
        if (map != null) {
            LPProtocolConfig protocolConfig = LPProtocolManager.getProtocolConfig(wrapMsg.getId());
            Map fieldNameMap = protocolConfig.getFieldNameMap();
            for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
                Entry entry = (Entry) iterator.next();
                debugLog.append("\n  【" + fieldNameMap.get(entry.getKey()) + "】");
                debugLog.append(entry.getValue());
            }
        }
    }

    public static String getStringProtoid(int id) {
        return "0x000" + Integer.toString(id, 16);
    }

    public static boolean mergeFieldFrom(CodedInputStream input, FieldSet unknownFields, int tag, Map fieldTypeMap)
            throws IOException {

        boolean unknown = false;
        boolean packed = false;
        int wireType = WireFormat.getTagWireType(tag);
        int fieldNumber = WireFormat.getTagFieldNumber(tag);
        FieldDescriptorType fieldType = (FieldDescriptorType) fieldTypeMap.get(fieldNumber);
        if (fieldType != null) {
            if (wireType == FieldSet.getWireFormatForFieldType(fieldType.getLiteType(), false)) {
                packed = false;
            } else if (fieldType.isPacked()
                    && wireType == FieldSet.getWireFormatForFieldType(fieldType.getLiteType(), true)) {
                packed = true;
            } else {
                unknown = true; // Unknown field.
            }
        } else {
            unknown = true; // Unknown field.
        }

        if (unknown) { // Unknown field or wrong wire type. Skip.
            input.skipField(tag);
            return true;
        }

        if (packed) {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            if (fieldType.getLiteType() == FieldType.ENUM) {
                while (input.getBytesUntilLimit() > 0) {
                    int rawValue = input.readEnum();
                    Internal.EnumLite value = fieldType.getEnumType().findValueByNumber(rawValue);
                    if (value == null) {
                        // The enum value is unknown; it is ignored.
                        return true;
                    } else {
                        unknownFields.addRepeatedField(fieldType, value);
                    }
                }
            } else {
                while (input.getBytesUntilLimit() > 0) {
                    Object value = FieldSet.readPrimitiveField(input, fieldType.getLiteType());
                    unknownFields.addRepeatedField(fieldType, value);
                }
            }
            input.popLimit(limit);
        } else {
            Object value;
            switch (fieldType.getLiteType()) {
            case GROUP: {
                // Groups are not supported.
                input.skipField(tag);
                return true;
            }
            case MESSAGE: {
                // Nested messages are not supported.
                input.skipField(tag);
                return true;
            }
            case ENUM: {
                int rawValue = input.readEnum();
                value = fieldType.getEnumType().findValueByNumber(rawValue);
                if (value == null) {
                    // The enum value is unknown; it is ignored.
                    return true;
                }
                break;
            }
            default:
                value = FieldSet.readPrimitiveField(input, fieldType.getLiteType());
                break;
            }

            if (value != null) {
                if (fieldType.isRepeated()) {
                    unknownFields.addRepeatedField(fieldType, value);
                } else {
                    unknownFields.setField(fieldType, value);
                }
            }
        }

        return true;
    }

    public static FieldSet mergeFrom(final CodedInputStream input, Map fieldTypeMap) throws IOException {
        FieldSet unknownFields = FieldSet.newFieldSet();

        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            }

            if (!mergeFieldFrom(input, unknownFields, tag, fieldTypeMap)) {
                break;
            }
        }
        return unknownFields;
    }

    public static Map mergeFrom(final byte[] data, final Map fieldTypeMap) throws IOException {
        if (data == null || data.length == 0) {
            return Collections.emptyMap();
        }
        return mergeFrom(CodedInputStream.newInstance(data), fieldTypeMap).getAllFields();
    }

    public static Map parse(final CodedInputStream input, Map fieldTypeMap) throws IOException {
        Map retMap = new HashMap();
        Map unknownFields = mergeFrom(input, fieldTypeMap).getAllFields();
        for (Iterator iterator = unknownFields.entrySet().iterator(); iterator.hasNext();) {
            Entry entry = (Entry) iterator.next();
            retMap.put(((FieldDescriptorType) entry.getKey()).getNumber(), entry.getValue());
        }
        return retMap;
    }

    public static Map parse(final byte[] data, final Map fieldTypeMap) throws IOException {
        Map retMap = new HashMap();
        Map unknownFields = mergeFrom(data, fieldTypeMap);
        for (Iterator iterator = unknownFields.entrySet().iterator(); iterator.hasNext();) {
            Entry entry = (Entry) iterator.next();
            retMap.put(((FieldDescriptorType) entry.getKey()).getNumber(), entry.getValue());
        }
        return retMap;
    }

    public static byte[] toByteArray(Map valueumap, Map fieldTypeMap) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CodedOutputStream cout = CodedOutputStream.newInstance(output);
        FieldSet unknownFields = FieldSet.newFieldSet();
        for (Iterator iterator = valueumap.entrySet().iterator(); iterator.hasNext();) {
            Entry entry = (Entry) iterator.next();
            int fieldNumber = (Integer) entry.getKey();
            Object value = entry.getValue();
            FieldDescriptorType fieldType = (FieldDescriptorType) fieldTypeMap.get(fieldNumber);
            if (fieldType != null && value != null) {
                unknownFields.setField(fieldType, value);
            }
        }
        unknownFields.writeTo(cout);
        cout.flush();
        return output.toByteArray();
    }
}
