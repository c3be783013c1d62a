package com.netease.ccrecordlive.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一gc注册
 */

public class SingleCaseRegistry {

    private static List<GcListener> instances = new ArrayList<>();

    public static void register(GcListener listener) {
        if (instances == null) return;
        instances.add(listener);
    }

    /**
     * Calls gc on every registered listener, then empties the list, so each registration is
     * released at most once.
     */
    public static void gcAll() {
        for(GcListener instance : instances) {
            instance.gc();
        }
        instances.clear();
    }

}
