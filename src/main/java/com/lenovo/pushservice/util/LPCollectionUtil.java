/*
 * Null-safe emptiness checks, plus a List-to-long[] conversion.
 */
package com.lenovo.pushservice.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LPCollectionUtil {
	public static boolean isEmpty(Collection c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map m) {
		return m == null || m.isEmpty();
	}

	/**
	 * Null elements become 0.
	 */
	public static long[] toLongArray(List list) {
		// Unlike isEmpty, a null list throws; a non-Number element throws ClassCastException.
		long[] array = new long[list.size()];
		for (int i = 0; i < array.length; i++) {
			Object v = list.get(i);
			array[i] = v == null ? 0 : ((Number) v).longValue();
		}
		return array;
	}
}
