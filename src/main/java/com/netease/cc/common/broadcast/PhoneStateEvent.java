/*
 * Holds one call state value, posted on EventBus by the phone receiver.
 */
package com.netease.cc.common.broadcast;

public class PhoneStateEvent {
    public int state;
}
