/*
 * Null-safe equality: two nulls are equal, otherwise equals decides.
 */
package com.baidu.collect;

public class ObjectUtil {

    public static boolean equal(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
