package com.lenovo.lenovoabout.update.base;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (ro.*) through the hidden android.os.SystemProperties class.
 */
public class DeviceProperties {

    /**
     * Returns the property, or def when it is unset, empty or cannot be read.
     */
    public static String getProperty(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return (value == null || value.length() == 0) ? def : value;
        } catch (Exception e) {
            return def;
        }
    }
}
