/*
 * Carries a room state change over EventBus: an entry result (type 1 with code) or a template
 * change (type 3).
 */
package com.netease.ccrecordlive.controller.enterroom;

@SuppressWarnings("ALL")
public class RoomStateEvent {
    public static final int ENTER_ROOM_DONE = 1;
    public static final int ROOM_TEMPLATE = 3;

    public int code;
    public int type;

    public RoomStateEvent(int type) {
        this.type = type;
    }
}
