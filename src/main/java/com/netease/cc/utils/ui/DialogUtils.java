/*
 * Forwards dialog, fragment and activity bar set-up to StatusBarUtil, passing the flag through
 * unchanged, and toggles a dialog's standard title view.
 */
package com.netease.cc.utils.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.netease.cc.utils.statusbar.StatusBarUtil;

/**
 * Dialog and status-bar set-up, on {@link StatusBarUtil}.
 */
public class DialogUtils {

    public static void configureWindow(Dialog dialog, boolean darkStatusBarText) {
        StatusBarUtil.setLightStatusBar(dialog, darkStatusBarText);
    }

    /**
     * Makes the same StatusBarUtil call as configureWindow.
     */
    public static void setupDialog(Dialog dialog, boolean darkStatusBarText) {
        StatusBarUtil.setLightStatusBar(dialog, darkStatusBarText);
    }

    /**
     * Takes the fragment itself rather than its dialog.
     */
    public static void setupDialogFragment(DialogFragment fragment, boolean darkStatusBarText) {
        StatusBarUtil.setLightStatusBar(fragment, darkStatusBarText);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean dataBg) {
        StatusBarUtil.setStatusBarColor(activity, color, dataBg);
    }

    /** Shows or hides the dialog's title view, where the window has one. */
    public static void setDialogTitleVisible(Dialog dialog, boolean visible) {
        if (dialog == null) {
            return;
        }
        // A window built without a title, such as one styled STYLE_NO_TITLE, has no view with this
        // id, so nothing changes.
        View title = dialog.findViewById(android.R.id.title);
        if (title != null) {
            title.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
