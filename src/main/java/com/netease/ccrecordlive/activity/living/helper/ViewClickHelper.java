/*
 * Swaps a view's click listener for a temporary one and later puts the view's own listener back.
 * setClickListener reads the current listener by reflection and stores it in a weak map keyed by
 * the view before replacing it; clearClickListener takes that entry out again and reinstates it.
 */
package com.netease.ccrecordlive.activity.living.helper;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts a temporary click listener on a view and gives the view its own listener back when the
 * temporary one is cleared.
 */
public class ViewClickHelper {

    private static final Map<View, View.OnClickListener> savedListeners = new WeakHashMap<>();

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        // Only the first swap stores anything: a second call before clearing keeps the first
        // listener, and a stored null still counts as an entry.
        if (!savedListeners.containsKey(view)) {
            savedListeners.put(view, getClickListener(view));
        }
        view.setOnClickListener(listener);
    }

    public static void clearClickListener(View view) {
        if (view == null) {
            return;
        }
        // With no entry, or after a failed reflective read, the view ends up with a null listener.
        view.setOnClickListener(savedListeners.remove(view));
    }

    private static View.OnClickListener getClickListener(View view) {
        try {
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            Field field = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            return (View.OnClickListener) field.get(listenerInfo);
        } catch (Exception e) {
            return null;
        }
    }
}
