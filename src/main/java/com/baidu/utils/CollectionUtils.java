/*
 * Null-safe emptiness test: a null collection counts as empty.
 */
package com.baidu.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }
}
