/*
 * Builds plain Dialog objects whose window size, theme, gravity and outside-touch behaviour come
 * from the arguments, where -1 in any of them means "use a default". createDialogByType picks
 * between two paths: a bottom-anchored sizing path, and a right-bottom-anchored path whose default
 * width is the screen height. Both paths end in createWindowDialog, which applies the values to
 * the window. showFragmentDialog separately stops the same DialogFragment class from being shown
 * twice.
 */
package com.netease.cc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class DialogUtil {

    /**
     * 创建一个新的 Dialog。
     */
    public static Dialog createDialog(Activity targetActivity, int theme, boolean canceledOnTouchOutside) {
        return createDialogByType(targetActivity, theme, -1, -1, -1, -1, -1, -1, -1, -1, canceledOnTouchOutside, true);
    }


    /**
     * 显示一个DialogFragment
     */
    public static void showFragmentDialog(Activity activity, FragmentManager fragmentManager, DialogFragment fragmentDialog) {

        // Without a manager or a fragment there is nothing to show, so the call does nothing.
        if (fragmentManager == null || fragmentDialog == null) {
            return;
        }
        // The tag is the simple class name, so only one fragment of a given class is added at a
        // time; a second call while one is attached does nothing.
        String tag = fragmentDialog.getClass().getSimpleName();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            SchemeUtils.showFragmentDialog(activity, fragmentManager, fragmentDialog, tag);
        }
    }

    public static Dialog createDialogByType(Activity activityContext, int type, int xWhenLandscape, int yWhenLandscape, int themeWhenLandscape, int gravityWhenLandscape,
                                            int xWhenPortrait, int yWhenPortrait, int themeWhenPortrait, int gravityWhenPortrait, boolean heightMinusStatusBar, boolean canceledOnTouchOutside) {
        // When the DeviceUtils check on type holds, the first group of x, y, theme and gravity is
        // used. Otherwise the second group goes to the orientation path, together with
        // heightMinusStatusBar.
        if (DeviceUtils.isNetwork2G(type)) {
            return createDialogWithSize(activityContext, xWhenLandscape, yWhenLandscape, themeWhenLandscape, gravityWhenLandscape, canceledOnTouchOutside);
        } else {
            return createDialogWithOrientation(activityContext, xWhenPortrait, yWhenPortrait, themeWhenPortrait, gravityWhenPortrait, heightMinusStatusBar, canceledOnTouchOutside);
        }
    }


    public static Dialog createDialogWithSize(Activity targetActivity, int x, int y, int theme, int gravity, boolean canceledOnTouchOutside) {
        // MATCH_PARENT is itself -1, so the default width leaves the value unchanged and the
        // dialog spans the full width.
        if (x == -1) {
            x = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (y == -1) {
            // The default height is the screen height minus the navigation bar height; for
            // example, 2400 - 120 gives 2280 pixels.
            y = DeviceUtils.getScreenHeight(AppContext.getInstance()) - DisplayUtils.getNavigationBarHeight(AppContext.getInstance());
        }
        if (theme == -1) {
            theme = R.style.ShareDialog;
        }
        if (gravity == -1) {
            gravity = Gravity.BOTTOM;
        }
        return createWindowDialog(targetActivity, x, y, theme, gravity, canceledOnTouchOutside);
    }

    public static Dialog createDialogWithOrientation(Activity targetActivity, int xWhenLandscape, int yWhenLandscape, int themeWhenLandscape,
                                                     int gravity, boolean heightMinusStatusBar, boolean canceledOnTouchOutside) {
        int x, y, theme;
        if (xWhenLandscape != -1) {
            x = xWhenLandscape;
        } else {
            // The default width is the screen height, which sizes the dialog for sideways display.
            x = DeviceUtils.getScreenHeight(AppContext.getInstance());
        }
        if (yWhenLandscape != -1) {
            y = yWhenLandscape;
        } else {
            // For example, a 1080 pixel screen height with a 60 pixel status bar gives 1020 when
            // heightMinusStatusBar is true, and 1080 when it is false.
            int statusBarHeight = heightMinusStatusBar ? DisplayUtils.getStatusBarHeight(AppContext.getInstance()) : 0;
            y = DeviceUtils.getScreenHeight(AppContext.getInstance()) - statusBarHeight;
        }

        if (themeWhenLandscape != -1) {
            theme = themeWhenLandscape;
        } else {
            theme = R.style.ActLandscapeDialog;
        }

        if (gravity == -1) {
            gravity = Gravity.RIGHT | Gravity.BOTTOM;
        }
        return createWindowDialog(targetActivity, x, y, theme, gravity, canceledOnTouchOutside);
    }

    public static Dialog createWindowDialog(Activity targetActivity, int x, int y, int theme, int gravity, boolean canceledOnTouchOutside) {
        Dialog dialog = new Dialog(targetActivity, theme);
        // If getWindow returns null, size and gravity stay as the theme sets them. Otherwise
        // gravity is written into the window's current attributes before setLayout applies the
        // width and height.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = gravity;
            dialog.getWindow().setLayout(x, y);
        }
        // 设置触摸dialog之外的区域，是否关闭这个dialog
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
