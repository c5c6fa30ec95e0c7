/*
 * Reflection helpers that collect declared fields across a class hierarchy and create instances
 * through a no-argument constructor.
 */
package com.lenovo.common.ormdb;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

class ReflectionUtil {

	public static Field[] getAllFields(Class<?> clazz, Class<?> ignoredParent) {
		return getAllFields(clazz, ignoredParent, false);
	}

	public static Field[] getAllFieldsIgnore(Class<?> clazz, Class<?> ignoredParent) {
		return getAllFields(clazz, ignoredParent, true);
	}

	public static Field[] getAllFields(Class<?> clazz) {
		return getAllFieldsIgnore(clazz, Object.class);
	}

	private static Field[] getAllFields(Class<?> clazz, Class<?> ignoredParent,
	                                    boolean ignoreParent) {

		ArrayList<Field> list = new ArrayList<Field>();

		while (clazz != null) {
			// With ignoreParent set, the walk stops before ignoredParent and excludes its fields.
			// Otherwise ignoredParent's fields are added and the walk stops after it. If
			// ignoredParent is not an ancestor, the walk continues to the root.
			if (ignoreParent && clazz == ignoredParent) {
				break;
			}
			Field[] fields = clazz.getDeclaredFields();

			if (fields != null && fields.length > 0) {
				for (Field i : fields) {
					list.add(i);
				}
			}

			if (!ignoreParent && clazz == ignoredParent) {
				break;
			}

			clazz = clazz.getSuperclass();
		}

		// Fields come subclass first; the result is null when there are none.
		return list.size() == 0 ? null : list.toArray(new Field[list.size()]);
	}

	public static <T> T newInstance(Class<T> clz) {
		T t = null;
		try {
			// setAccessible allows private no-argument constructors to be used. Any failure,
			// including a missing constructor, returns null.
			Constructor<T> consr = clz.getDeclaredConstructor();
			consr.setAccessible(true);
			t = consr.newInstance();
		} catch (Exception e) {
		}
		return t;
	}
}
