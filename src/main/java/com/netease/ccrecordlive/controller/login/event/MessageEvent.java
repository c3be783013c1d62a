/*
 * Wraps one message string, stored as given without any check.
 */
package com.netease.ccrecordlive.controller.login.event;

public class MessageEvent {

    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
