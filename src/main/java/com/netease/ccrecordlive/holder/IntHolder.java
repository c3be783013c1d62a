package com.netease.ccrecordlive.holder;

/**
 * Int holder
 *
 * Providing the function of mutable int
 */
public class IntHolder {
    /**
     * Public and mutable so a callee can hand a value back through the caller's reference.
     */
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
