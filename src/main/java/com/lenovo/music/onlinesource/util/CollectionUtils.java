/*
 * Null-tolerant emptiness check: null and a collection with no elements both count as empty.
 */
package com.lenovo.music.onlinesource.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
