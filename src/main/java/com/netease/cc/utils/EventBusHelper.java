package com.netease.cc.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Registers subscribers on the default EventBus. Registering an object twice, unregistering one
 * that is not registered, and registering one with no @Subscribe method are all harmless here,
 * where EventBus itself would throw on the first and the last.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        EventBus eventBus = EventBus.getDefault();
        synchronized (EventBusHelper.class) {
            if (eventBus.isRegistered(subscriber)) {
                return;
            }
            try {
                eventBus.register(subscriber);
            } catch (EventBusException e) {
                // A class without @Subscribe methods has nothing to receive.
            }
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        EventBus eventBus = EventBus.getDefault();
        synchronized (EventBusHelper.class) {
            if (eventBus.isRegistered(subscriber)) {
                eventBus.unregister(subscriber);
            }
        }
    }
}
