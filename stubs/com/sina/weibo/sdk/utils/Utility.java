// Stand-in for the Weibo SDK (com.sina.weibo.sdk.utils, not served by any registry): helpers.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A new random id for a shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
