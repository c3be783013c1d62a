/*
 * Holds one integer; the no-argument constructor leaves it at zero.
 */
package com.netease.ccrecordlive.controller.login.event;

public class ValueEvent {
    public int value;

    public ValueEvent() {
    }

    public ValueEvent(int value) {
        this.value = value;
    }
}
