package com.netease.cc.utils.dialogstyle;

import android.app.Dialog;

import com.netease.cc.utils.statusbar.StatusBarUtil;

/**
 * Status-bar style of a dialog window, on {@link StatusBarUtil}.
 */
public class DialogUtils {

    public static void setupDialog(Dialog dialog, boolean darkStatusBarText) {
        StatusBarUtil.setLightStatusBar(dialog, darkStatusBarText);
    }
}
