package com.netease.cc.utils.ui;

import android.app.Dialog;

import com.netease.cc.utils.statusbar.StatusBarUtil;

/**
 * Status-bar style of a dialog window, on {@link StatusBarUtil}.
 */
public class DialogStyleUtils {

    public static void applyStyle(Dialog dialog, boolean darkStatusBarText) {
        StatusBarUtil.setLightStatusBar(dialog, darkStatusBarText);
    }
}
