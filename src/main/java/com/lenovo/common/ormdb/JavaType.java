/*
 * Sorts a field's class into the storage categories used for column types and value conversion.
 */
package com.lenovo.common.ormdb;

enum JavaType {
	BYTE,
	CHAR,
	SHORT,
	INT,
	LONG,
	FLOAT,
	DOUBLE,
	STRING,
	BOOLEAN,
	BYTES,
	OTHER;

	public static JavaType getType(Class<?> clz) {
		// The checks run in order. A null class, and any class no test matches (including arrays
		// other than byte[] and Byte[]), map to OTHER.
		if (ClassUtil.isString(clz)) {
			return STRING;
		} else if (ClassUtil.isInteger(clz)) {
			return INT;
		} else if (ClassUtil.isLong(clz)) {
			return LONG;
		} else if (ClassUtil.isBoolean(clz)) {
			return BOOLEAN;
		} else if (ClassUtil.isFloat(clz)) {
			return FLOAT;
		} else if (ClassUtil.isDouble(clz)) {
			return DOUBLE;
		} else if (ClassUtil.isByte(clz)) {
			return BYTE;
		} else if (ClassUtil.isChar(clz)) {
			return CHAR;
		} else if (ClassUtil.isShort(clz)) {
			return SHORT;
		} else if (ClassUtil.isBytes(clz)) {
			return BYTES;
		} else {
			return OTHER;
		}
	}
}
