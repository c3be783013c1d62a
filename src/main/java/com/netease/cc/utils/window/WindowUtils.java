package com.netease.cc.utils.window;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.cc.utils.statusbar.StatusBarUtil;
import com.netease.cc.utils.window.callback.WindowSetupCallback;
import com.netease.ccrecordlive.application.AppContext;

/**
 * Activity window set-up: translucent status bar, display cutout, content offsets.
 */
public class WindowUtils {

    /** Lets the window draw into the cutout area, then runs the callback (may be null). */
    public static void setupWindow(Activity activity, WindowSetupCallback callback) {
        if (activity != null && activity.getWindow() != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
        if (callback != null) {
            callback.onSetupWindow();
        }
    }

    public static void setup(Activity activity, WindowSetupCallback callback) {
        setupWindow(activity, callback);
    }

    public static void setTranslucentStatusBar(Window window) {
        StatusBarUtil.setLightStatusBar(window, false);
    }

    public static int getStatusBarHeight() {
        return StatusBarUtil.getStatusBarHeight(AppContext.getInstance());
    }

    /** Adds the given amounts to the view's padding. */
    public static void setViewPadding(View view, int top, int left, int right, int bottom) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
                view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
    }

    /**
     * The view to use as a dialog's content below the activity's status bar: the view itself,
     * whose dialog window starts below the bar already.
     */
    public static View applyWindowOffset(Activity activity, View view) {
        return view;
    }
}
