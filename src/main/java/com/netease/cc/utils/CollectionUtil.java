/*
 * Null-tolerant emptiness checks, in which a null list or collection counts as empty in the same
 * way as one with no elements.
 */
package com.netease.cc.utils;

import java.util.Collection;
import java.util.List;

public class CollectionUtil {
    public static boolean isListEmpty(List<?> list) {
        return isCollectionEmpty(list);
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        return false;
    }
}
