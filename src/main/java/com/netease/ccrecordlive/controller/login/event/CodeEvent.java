/*
 * Carries one integer return code in a mutable public field.
 */
package com.netease.ccrecordlive.controller.login.event;

public class CodeEvent {
    /**
     * 返回码
     */
    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
