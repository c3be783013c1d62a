/*
 * Event holding an int value; forValue is the only way to build one, and it always sets type to 1.
 */
package com.netease.ccrecordlive.activity.living.event;

public class IndexedEvent {
    public int type = 0;
    public int value;

    private IndexedEvent(int type) {
        this.type = type;
    }

    public static IndexedEvent forValue(int value) {
        IndexedEvent event = new IndexedEvent(1);
        event.value = value;
        return event;
    }
}
