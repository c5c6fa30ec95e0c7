/*
 * Null-tolerant type tests that classify field classes. Each returns false for null, and each
 * numeric, boolean and char test accepts both the primitive and its wrapper class.
 */
package com.lenovo.common.ormdb;

class ClassUtil {

	public static boolean isBoolean(Class<?> clz) {
		return clz != null && (Boolean.class == clz || boolean.class == clz);
	}

	public static boolean isByte(Class<?> clz) {
		return clz != null && (Byte.class == clz || byte.class == clz);
	}

	public static boolean isShort(Class<?> clz) {
		return clz != null && (Short.class == clz || short.class == clz);
	}

	public static boolean isInteger(Class<?> clz) {
		return clz != null && (Integer.class == clz || int.class == clz);
	}

	public static boolean isLong(Class<?> clz) {
		return clz != null && (Long.class == clz || long.class == clz);
	}

	public static boolean isFloat(Class<?> clz) {
		return clz != null && (Float.class == clz || float.class == clz);
	}

	public static boolean isDouble(Class<?> clz) {
		return clz != null && (Double.class == clz || double.class == clz);
	}

	public static boolean isChar(Class<?> clz) {
		return clz != null && (Character.class == clz || char.class == clz);
	}

	public static boolean isString(Class<?> clz) {
		// Only an exact match counts; other CharSequence types are not treated as strings.
		return clz != null && String.class == clz;
	}

	public static boolean isArray(Class<?> clz) {
		return clz != null && clz.isArray();
	}

	/**
	 * True for both byte[] and Byte[], because the component test accepts either form.
	 */
	public static boolean isBytes(Class<?> clz) {
		if (!isArray(clz))
			return false;
		Class<?> cpt = clz.getComponentType();
		return isByte(cpt);
	}
}
