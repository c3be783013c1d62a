/*
 * Message posted on the EventBus: type picks the case, and payload carries optional data.
 */
package com.netease.ccrecordlive.controller.liverole;

public class LiveRoleEvent {

    public int type;
    public Object payload;

    public LiveRoleEvent(int type) {
        this.type = type;
    }

    public LiveRoleEvent(Object payload, int type) {
        this.payload = payload;
        this.type = type;
    }
}
