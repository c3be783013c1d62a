package com.netease.cc.common.okhttp.utils;

/**
 * The type Throw helper.
 */
public class ThrowHelper {
    /**
     * Throw formatted.
     *
     * @param format the format
     * @param args   the args
     */
    public static void throwFormatted(final String format, final Object... args) {
        throw new IllegalArgumentException(String.format(format, args));
    }
}
