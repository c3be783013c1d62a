package com.netease.ccrecordlive.holder;

/**
 * Boolean holder
 *
 * Providing the function of mutable boolean
 */
public class BooleanHolder {
    /**
     * Public and mutable so a callee can set the flag the caller reads afterwards.
     */
    public boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }
}
