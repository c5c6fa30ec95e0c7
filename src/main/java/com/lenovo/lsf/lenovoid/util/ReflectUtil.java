/*
 * Calls methods by name through reflection and returns null whenever the class or method is
 * missing or a call throws. The name check in hasMethod runs first, and then getMethod selects the
 * overload by parameter types.
 */
package com.lenovo.lsf.lenovoid.util;

import java.lang.reflect.Method;

public class ReflectUtil {

	public static Object invokeStaticMethod(String className,
			String singleMethodName, Class<?>[] cls, Object... args) {
		try {
			Class<?> clazz = Class.forName(className);
			// hasMethod looks only at methods declared in this exact class, while getMethod finds
			// only public ones, including inherited ones; a method is called only when both
			// lookups succeed.
			if (hasMethod(clazz, singleMethodName)) {
				Method method = clazz.getMethod(singleMethodName, cls);
				// For a static method the receiver argument is ignored, so passing the Class
				// object has no effect.
				return method.invoke(clazz, args);
			}
		} catch (Exception ex) {
		}
		return null;
	}

	public static Object invokeMethod(Object target, String methodName,
			Class<?>[] cls, Object... args) {
		try {
			if (hasMethod(target.getClass(), methodName)) {
				Method method = target.getClass().getMethod(methodName, cls);
				return method.invoke(target, args);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean hasMethod(Class<?> clazz, String methodName) {
		try {
			Method methodsArr[] = clazz.getDeclaredMethods();
			int len = methodsArr.length;
			for (int i = 0; i < len; i++) {
				if (methodName.equals(methodsArr[i].getName())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
