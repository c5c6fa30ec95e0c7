/*
 * Describes one protobuf field for FieldSet.FieldDescriptorLite: its number, wire type, repeated
 * and packed flags, and an optional enum map. Every value is set once by a constructor and kept in
 * a final field. Descriptors order by field number.
 */
package com.google.protobuf;

public class FieldDescriptorType implements FieldSet.FieldDescriptorLite<FieldDescriptorType> {

	public FieldDescriptorType(Internal.EnumLiteMap<?> enumTypeMap, final int number, final WireFormat.FieldType type,
	                           final boolean isRepeated, final boolean isPacked) {
		this.enumTypeMap = enumTypeMap;
		this.number = number;
		this.type = type;
		this.isRepeated = isRepeated;
		this.isPacked = isPacked;
	}

	/**
	 * The shorter constructors leave the enum map null and set isRepeated and isPacked to false
	 * when those are not passed, so they fit non-enum fields.
	 */
	public FieldDescriptorType(final int number, final WireFormat.FieldType type,
	                           final boolean isRepeated, final boolean isPacked) {
		this.enumTypeMap = null;
		this.number = number;
		this.type = type;
		this.isRepeated = isRepeated;
		this.isPacked = isPacked;
	}

	public FieldDescriptorType(final int number, final WireFormat.FieldType type,
	                           final boolean isRepeated) {
		this.enumTypeMap = null;
		this.number = number;
		this.type = type;
		this.isRepeated = isRepeated;
		this.isPacked = false;
	}

	public FieldDescriptorType(final int number, final WireFormat.FieldType type) {
		this.enumTypeMap = null;
		this.number = number;
		this.type = type;
		this.isRepeated = false;
		this.isPacked = false;
	}

	private final Internal.EnumLiteMap<?> enumTypeMap;
	private final int number;
	private final WireFormat.FieldType type;
	private final boolean isRepeated;
	private final boolean isPacked;

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public WireFormat.FieldType getLiteType() {
		return type;
	}

	@Override
	public WireFormat.JavaType getLiteJavaType() {
		return type.getJavaType();
	}

	@Override
	public boolean isRepeated() {
		return isRepeated;
	}

	@Override
	public boolean isPacked() {
		return isPacked;
	}

	@Override
	public Internal.EnumLiteMap<?> getEnumType() {
		// The enum map is returned only when the wire type maps to the ENUM Java type. An enum
		// field built without a map still gets null here.
		if (getLiteJavaType() == WireFormat.JavaType.ENUM) {
			return enumTypeMap;
		} else {
			throw new UnsupportedOperationException("This field is not of enum type.");
		}
	}

	@Override
	public MessageLite.Builder internalMergeFrom(
			MessageLite.Builder to, MessageLite from) {
		// Both arguments are cast to the generated lite types, so any other MessageLite
		// implementation fails here with a ClassCastException.
		return ((GeneratedMessageLite.Builder) to).mergeFrom((GeneratedMessageLite) from);
	}

	@Override
	public int compareTo(FieldDescriptorType other) {
		// Orders by field number: numbers 3 and 7 give -4, so field 3 sorts first.
		return number - other.number;
	}
}
