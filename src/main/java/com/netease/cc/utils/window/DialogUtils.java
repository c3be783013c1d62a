package com.netease.cc.utils.window;

import android.app.Activity;
import android.app.Dialog;

import com.netease.cc.utils.statusbar.StatusBarUtil;

/**
 * Window and status-bar set-up of dialogs and activities, on {@link StatusBarUtil}.
 */
public class DialogUtils {

    public static void configureWindow(Dialog dialog, boolean darkStatusBarText) {
        StatusBarUtil.setLightStatusBar(dialog, darkStatusBarText);
    }

    public static void setDialogCancelable(Dialog dialog, boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public static void setStatusBarLightMode(Activity activity, boolean darkStatusBarText) {
        StatusBarUtil.setLightStatusBar(activity, darkStatusBarText);
    }

    public static void setBarColor(Activity activity, int color, boolean dataBg) {
        StatusBarUtil.setStatusBarColor(activity, color, dataBg);
    }
}
