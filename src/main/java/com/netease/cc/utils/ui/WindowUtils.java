/*
 * Prepares dialog windows and content views: setupWindow makes the window transparent with a
 * translucent status bar and, from Android P on, lets it lay out into the short-edge cutout;
 * adjustWindowLayout and setupView make a view match its parent in both directions.
 */
package com.netease.cc.utils.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up of the landscape dialogs: transparent, full size, drawn into the cutout.
 */
public class WindowUtils {

    public static void setWindowTransparent(Window window) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        setWindowTransparent(window);
        // The layoutInDisplayCutoutMode field only exists from API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes are edited and then handed back, because the window applies the
            // change only through setAttributes.
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /** Lets the view fill its parent. */
    public static void adjustWindowLayout(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has not yet been added to a parent has no layout params, so new ones are
        // made.
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Setting the params again after editing their fields asks for a new layout.
            view.setLayoutParams(params);
        }
    }

    public static void setupView(View view) {
        adjustWindowLayout(view);
    }
}
