/*
 * Converts between protobuf wire bytes and plain maps from field number to value, driven by a map
 * from field number to field descriptor. Decoding goes from parse through mergeFrom, which reads
 * tags until the end of input, to mergeFieldFrom. mergeFieldFrom stores each value keyed by its
 * descriptor, and parse then rekeys the results by field number. Encoding in toByteArray goes the
 * opposite way: it swaps field numbers for descriptors, then writeFields and writeField emit each
 * value with the write method for its type. generateLog renders a decoded map using the field
 * names from the message's protocol config.
 */
package com.lenovo.pushservice.message.protocol.util;

import android.annotation.SuppressLint;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.FieldDescriptorType;
import com.google.protobuf.Internal;
import com.google.protobuf.WireFormat;
import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPProtocolConfig;
import com.lenovo.pushservice.message.protocol.LPProtocolManager;
import com.lenovo.pushservice.message.protocol.LPWrapProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

@SuppressLint("UseSparseArrays")
public class LPProtobufUtil {
    public static void generateLog(StringBuilder debugLog, LPWrapProtocol wrapMsg, Map map) {
        if (debugLog == null)
            return;
        // The "0x000" prefix is fixed text, not padding: id 33 prints as "0x00021" and id 0x1234
        // as "0x0001234".
        debugLog.append("  【id】0x000" + Integer.toHexString(wrapMsg.getId()));
        debugLog.append("\n  【时间】" + wrapMsg.getTime());
        debugLog.append("\n  【校验】" + wrapMsg.getCheckSum());
        if (map != null) {
            LPProtocolConfig protocolConfig = LPProtocolManager.getProtocolConfig(wrapMsg.getId());
            Map fieldNameMap = protocolConfig.getFieldNameMap();
            for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
                Entry entry = (Entry) iterator.next();
                // The map keys are field numbers as produced by parse, so they look up names in
                // the config's field-name map.
                debugLog.append("\n  【" + fieldNameMap.get(entry.getKey()) + "】");
                debugLog.append(entry.getValue());
            }
        }
    }

    public static String getStringProtoid(int id) {
        // Integer.toString with radix 16 keeps a minus sign for negative ids, whereas toHexString
        // in generateLog prints two's complement.
        return "0x000" + Integer.toString(id, 16);
    }

    public static boolean mergeFieldFrom(CodedInputStream input, Map fields, int tag, Map fieldTypeMap)
            throws IOException {

        boolean unknown = false;
        boolean packed = false;
        // A tag is the field number shifted left by three bits, OR'd with the wire type. For
        // example, tag 18 is field 2 with wire type 2 (length-delimited).
        int wireType = tag & 7; // the low three bits of a tag are its wire type
        int fieldNumber = WireFormat.getTagFieldNumber(tag);
        FieldDescriptorType fieldType = (FieldDescriptorType) fieldTypeMap.get(fieldNumber);
        if (fieldType != null) {
            // A value is read normally only when its wire type matches the declared type. A
            // length-delimited value for a field declared packed is read as a packed run. Any
            // other mismatch, and any field number missing from fieldTypeMap, is skipped.
            if (wireType == fieldType.getLiteType().getWireType()) {
                packed = false;
            } else if (fieldType.isPacked()
                    && wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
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
            // A packed run is a varint byte length followed by elements without tags. pushLimit
            // confines the reads to that length, and popLimit restores the outer limit afterwards,
            // so the loop must not stop early.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            if (fieldType.getLiteType() == FieldType.ENUM) {
                while (input.getBytesUntilLimit() > 0) {
                    int rawValue = input.readEnum();
                    // Unknown enum numbers are dropped rather than stored, so decoded lists hold
                    // only EnumLite values that writeField can encode again.
                    Internal.EnumLite value = fieldType.getEnumType().findValueByNumber(rawValue);
                    if (value == null) {
                        // The enum value is unknown; it is ignored.
                        continue;
                    } else {
                        addRepeatedField(fields, fieldType, value);
                    }
                }
            } else {
                while (input.getBytesUntilLimit() > 0) {
                    Object value = readPrimitiveField(input, fieldType.getLiteType());
                    addRepeatedField(fields, fieldType, value);
                }
            }
            input.popLimit(limit);
        } else {
            Object value;
            // GROUP and MESSAGE values are skipped here before readPrimitiveField is called,
            // because readPrimitiveField throws for both.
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
                value = readPrimitiveField(input, fieldType.getLiteType());
                break;
            }

            if (value != null) {
                // Repeated fields gather into a List across tags. A singular field is overwritten,
                // so when a field number repeats, the last value wins.
                if (fieldType.isRepeated()) {
                    addRepeatedField(fields, fieldType, value);
                } else {
                    fields.put(fieldType, value);
                }
            }
        }

        return true;
    }

    public static Map mergeFrom(final CodedInputStream input, Map fieldTypeMap) throws IOException {
        // A TreeMap orders its keys by natural ordering, so the descriptor type must be Comparable
        // or put throws ClassCastException.
        Map fields = new TreeMap();

        while (true) {
            int tag = input.readTag();
            // readTag returns 0 at the end of input. mergeFieldFrom returns true on every path, so
            // the loop ends only there or when an exception propagates.
            if (tag == 0) {
                break;
            }

            if (!mergeFieldFrom(input, fields, tag, fieldTypeMap)) {
                break;
            }
        }
        return fields;
    }

    public static Map mergeFrom(final byte[] data, final Map fieldTypeMap) throws IOException {
        if (data == null || data.length == 0) {
            // Null or empty data decodes to an empty, immutable map. Both parse methods copy the
            // results into a new HashMap, so their output can still be modified.
            return Collections.emptyMap();
        }
        return mergeFrom(CodedInputStream.newInstance(data), fieldTypeMap);
    }

    public static Map parse(final CodedInputStream input, Map fieldTypeMap) throws IOException {
        Map retMap = new HashMap();
        Map fields = mergeFrom(input, fieldTypeMap);
        for (Iterator iterator = fields.entrySet().iterator(); iterator.hasNext();) {
            Entry entry = (Entry) iterator.next();
            // Rekeys each descriptor to its field number; a string in field 2 comes out as
            // {2="abc"}. HashMap drops the descriptor order.
            retMap.put(((FieldDescriptorType) entry.getKey()).getNumber(), entry.getValue());
        }
        return retMap;
    }

    public static Map parse(final byte[] data, final Map fieldTypeMap) throws IOException {
        Map retMap = new HashMap();
        Map fields = mergeFrom(data, fieldTypeMap);
        for (Iterator iterator = fields.entrySet().iterator(); iterator.hasNext();) {
            Entry entry = (Entry) iterator.next();
            retMap.put(((FieldDescriptorType) entry.getKey()).getNumber(), entry.getValue());
        }
        return retMap;
    }

    public static byte[] toByteArray(Map valueumap, Map fieldTypeMap) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CodedOutputStream cout = CodedOutputStream.newInstance(output);
        Map fields = new TreeMap();
        for (Iterator iterator = valueumap.entrySet().iterator(); iterator.hasNext();) {
            Entry entry = (Entry) iterator.next();
            // Keys must be Integer field numbers, as produced by LPMessageUtil.toValueMap; a key
            // of any other type throws ClassCastException.
            int fieldNumber = (Integer) entry.getKey();
            Object value = entry.getValue();
            FieldDescriptorType fieldType = (FieldDescriptorType) fieldTypeMap.get(fieldNumber);
            // Entries with no descriptor or a null value are left out of the output.
            if (fieldType != null && value != null) {
                fields.put(fieldType, value);
            }
        }
        writeFields(fields, cout);
        // CodedOutputStream buffers writes internally. Without this flush, output.toByteArray()
        // could miss the last bytes.
        cout.flush();
        return output.toByteArray();
    }

    private static void addRepeatedField(Map fields, FieldDescriptorType fieldType, Object value) {
        // Creates the list when the first element of a field arrives, so a repeated field that is
        // present always maps to a non-empty List.
        List list = (List) fields.get(fieldType);
        if (list == null) {
            list = new ArrayList();
            fields.put(fieldType, list);
        }
        list.add(value);
    }

    // CodedInputStream's public reads by field type.
    private static Object readPrimitiveField(CodedInputStream input, FieldType type) throws IOException {
        switch (type) {
        case DOUBLE: return input.readDouble();
        case FLOAT: return input.readFloat();
        case INT64: return input.readInt64();
        case UINT64: return input.readUInt64();
        case INT32: return input.readInt32();
        case FIXED64: return input.readFixed64();
        case FIXED32: return input.readFixed32();
        case BOOL: return input.readBool();
        case STRING: return input.readString();
        case BYTES: return input.readBytes();
        case UINT32: return input.readUInt32();
        case SFIXED32: return input.readSFixed32();
        case SFIXED64: return input.readSFixed64();
        case SINT32: return input.readSInt32();
        case SINT64: return input.readSInt64();
        default: throw new IllegalArgumentException("unsupported field type " + type);
        }
    }

    // Fields in number order; a repeated field writes one tag per element.
    private static void writeFields(Map fields, CodedOutputStream out) throws IOException {
        for (Iterator iterator = fields.entrySet().iterator(); iterator.hasNext();) {
            Entry entry = (Entry) iterator.next();
            FieldDescriptorType fieldType = (FieldDescriptorType) entry.getKey();
            // A repeated field whose value is not a List is written once as a single element.
            if (fieldType.isRepeated() && entry.getValue() instanceof List) {
                for (Object value : (List) entry.getValue()) {
                    writeField(out, fieldType, value);
                }
            } else {
                writeField(out, fieldType, entry.getValue());
            }
        }
    }

    private static void writeField(CodedOutputStream out, FieldDescriptorType fieldType, Object value)
            throws IOException {
        int number = fieldType.getNumber();
        switch (fieldType.getLiteType()) {
        // Numeric cases accept any Number and convert it; for example, an Integer for an INT64
        // field is widened through longValue().
        case DOUBLE: out.writeDouble(number, ((Number) value).doubleValue()); break;
        case FLOAT: out.writeFloat(number, ((Number) value).floatValue()); break;
        case INT64: out.writeInt64(number, ((Number) value).longValue()); break;
        case UINT64: out.writeUInt64(number, ((Number) value).longValue()); break;
        case INT32: out.writeInt32(number, ((Number) value).intValue()); break;
        case FIXED64: out.writeFixed64(number, ((Number) value).longValue()); break;
        case FIXED32: out.writeFixed32(number, ((Number) value).intValue()); break;
        case BOOL: out.writeBool(number, (Boolean) value); break;
        case STRING: out.writeString(number, (String) value); break;
        // Accepts either a byte[] (copied into a ByteString) or a ByteString, which is what
        // readBytes returns when decoding.
        case BYTES: out.writeBytes(number, value instanceof byte[] ? ByteString.copyFrom((byte[]) value) : (ByteString) value); break;
        case UINT32: out.writeUInt32(number, ((Number) value).intValue()); break;
        // Expects the EnumLite that mergeFieldFrom stores, not a raw int, so decoded maps
        // re-encode without change.
        case ENUM: out.writeEnum(number, ((Internal.EnumLite) value).getNumber()); break;
        case SFIXED32: out.writeSFixed32(number, ((Number) value).intValue()); break;
        case SFIXED64: out.writeSFixed64(number, ((Number) value).longValue()); break;
        case SINT32: out.writeSInt32(number, ((Number) value).intValue()); break;
        case SINT64: out.writeSInt64(number, ((Number) value).longValue()); break;
        default: throw new IllegalArgumentException("unsupported field type " + fieldType.getLiteType());
        }
    }
}
