package com.netease.cc.utils;

import android.widget.EditText;

/**
 * Keyboard hiding under the name some dialogs use; the work is {@link SoftKeyboardListener}'s.
 */
public class SoftKeyboardHelper {

    public static void hideSoftInput(EditText editText) {
        SoftKeyboardListener.hideSoftKeyboard(editText);
    }
}
