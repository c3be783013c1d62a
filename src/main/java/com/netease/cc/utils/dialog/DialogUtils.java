package com.netease.cc.utils.dialog;

import android.app.Dialog;

import com.netease.cc.utils.statusbar.StatusBarUtil;

/**
 * Small dialog settings.
 */
public class DialogUtils {

    public static void setCanceledOnTouchOutside(Dialog dialog, boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public static void configure(Dialog dialog, boolean darkStatusBarText) {
        StatusBarUtil.setLightStatusBar(dialog, darkStatusBarText);
    }
}
