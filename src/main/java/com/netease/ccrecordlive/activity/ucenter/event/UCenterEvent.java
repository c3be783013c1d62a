/*
 * Event pairing a UCenterEventType with an optional payload; the one-argument constructor leaves
 * data null.
 */
package com.netease.ccrecordlive.activity.ucenter.event;

public class UCenterEvent {
    public UCenterEventType type;
    public Object data;

    public UCenterEvent(UCenterEventType type) {
        this.type = type;
    }

    public UCenterEvent(UCenterEventType type, Object data) {
	    this.type = type;
	    this.data = data;
    }
}
