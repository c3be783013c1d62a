/*
 * Clears View references that the system InputMethodManager holds in its own fields when those
 * views belong to a given context, so that context is no longer reachable through the manager.
 * Each declared field is read by reflection and set to null only when it holds a View whose
 * getContext() is that exact object.
 */
package com.netease.cc.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodLeakFixer {
    /**
     * 修复InputMethodManager泄漏问题
     * @param context 泄漏的Activity
     */
    public static void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        try {
            // getDeclaredFields covers only the manager's own runtime class, not its superclasses;
            // any reflection failure ends the whole loop through the catch below.
            Field[] declaredFields = imm.getClass().getDeclaredFields();
            if (declaredFields == null) {
                return;
            }
            for (int i = 0; i < declaredFields.length ; i++) {
                Field field = declaredFields[i];
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj_get = field.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == context) {
                        field.set(imm, null);
                        Log.d("LeakFixHelper", "fixInputMethodManagerLeak set null v_get=" + v_get + " field: " + field + " dest_context=" + context);
                    } else {
                        Log.d("LeakFixHelper", "fixInputMethodManagerLeak break, context is not suitable, get_context=" + v_get.getContext() + " field: " + field + " dest_context=" + context);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
