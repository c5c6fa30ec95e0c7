/*
 * Defines small integer codes for Java value types and translates each code into the protobuf wire
 * type used to encode it, which lets LPFieldParam be built from a plain int code.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.WireFormat;

public class LPJavaType {
	/**
	 * java 类型  double
	 */
	public static final int DOUBLE = 0;
	/**
	 * java 类型  float
	 */
	public static final int FLOAT = 1;
	/**
	 * java 类型  long
	 */
	public static final int LONG = 2;
	/**
	 * java 类型  int
	 */
	public static final int INT = 3;
	/**
	 * java 类型  boolean
	 */
	public static final int BOOL = 4;
	/**
	 * java 类型  String
	 */
	public static final int STRING = 5;
	/**
	 * java 类型  byte[]
	 */
	public static final int BYTES = 6;
	
	public static WireFormat.FieldType getFieldType(int javaType)
	{
		WireFormat.FieldType fieldType;
		switch(javaType)
		{
			case LPJavaType.BOOL:
				fieldType = WireFormat.FieldType.BOOL;
				break;
			case LPJavaType.BYTES:
				fieldType = WireFormat.FieldType.BYTES;
				break;
			case LPJavaType.DOUBLE:
				fieldType = WireFormat.FieldType.DOUBLE;
				break;
			case LPJavaType.FLOAT:
				fieldType = WireFormat.FieldType.FLOAT;
				break;
			// int maps to INT32 and long, below, to INT64, rather than to the signed or
			// fixed-width variants.
			case LPJavaType.INT:
				fieldType = WireFormat.FieldType.INT32;
				break;
			case LPJavaType.LONG:
				fieldType = WireFormat.FieldType.INT64;
				break;
			case LPJavaType.STRING:
				fieldType = WireFormat.FieldType.STRING;
				break;
			// Any code outside 0..6, such as 7 or -1, falls back to STRING instead of raising an
			// error.
			default:
				fieldType = WireFormat.FieldType.STRING;
				break;
		}
		return fieldType;
	}
}
