/*
 * Event object carrying one int type code, set at construction.
 */
package com.netease.ccrecordlive.controller.message;

public class MessageListChangedEvent {
    public int type;

    public MessageListChangedEvent(int type) {
        this.type = type;
    }
}
