/*
 * Classifies engine codes by sign: -4010 gives true, while 0 and any positive code give false.
 */
package com.netease.cc.newlive;

public class LiveEventCode {
    /**
     * 负数为错误码，正数为事件。
     */
    public static boolean isError(int code) {
        return code < 0;
    }
}
