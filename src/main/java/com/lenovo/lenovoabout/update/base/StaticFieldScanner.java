package com.lenovo.lenovoabout.update.base;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reports the name and value of every static field of a class (or of an object's class).
 */
public class StaticFieldScanner {

    public interface ResultCallback {
        void onResult(String fieldName, String fieldValue);
    }

    public void scan(Object target, ResultCallback callback) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Field field : c.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                callback.onResult(field.getName(), String.valueOf(field.get(null)));
            }
        }
    }
}
