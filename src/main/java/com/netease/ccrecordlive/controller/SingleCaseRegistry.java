package com.netease.ccrecordlive.controller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统一gc注册
 */

public class SingleCaseRegistry {

    private static List<GcListener> instances = new CopyOnWriteArrayList<>();

    public static void register(GcListener listener) {
        if (instances == null) return;
        instances.add(listener);
    }

    /**
     * Calls gc on every registered listener and drops it from the list, so each registration is
     * released at most once. Responses handled on the TCP thread may register meanwhile: they stay
     * for the next pass.
     */
    public static void gcAll() {
        for(GcListener instance : instances) {
            instance.gc();
            instances.remove(instance);
        }
    }

}
