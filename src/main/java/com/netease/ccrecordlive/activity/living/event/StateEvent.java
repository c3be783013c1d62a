/*
 * Event with a kind plus either a start/end range or a count; the private constructor leaves unset
 * fields at their defaults, start and end at -1 and count at 0.
 */
package com.netease.ccrecordlive.activity.living.event;

public class StateEvent {
    public int start = -1;
    public int end = -1;
    public int kind = 0;
    public int count = 0;

    private StateEvent(int kind) {
        this.kind = kind;
    }

    public static StateEvent create() {
        return new StateEvent(1);
    }

    public static StateEvent createRange(int start, int end) {
        StateEvent event = new StateEvent(1);
        event.start = start;
        event.end = end;
        return event;
    }

    /**
     * createSingle is the only fixed factory that uses kind 2; create and createRange both use
     * kind 1, and createOfKind takes any kind.
     */
    public static StateEvent createSingle(int count) {
        StateEvent event = new StateEvent(2);
        event.count = count;
        return event;
    }

    public static StateEvent createOfKind(int kind) {
        return new StateEvent(kind);
    }
}
