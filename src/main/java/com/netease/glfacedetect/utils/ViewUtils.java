package com.netease.glfacedetect.utils;

import android.app.Activity;
import android.view.View;

public class ViewUtils {

    /**
     * The top of the view on the screen: for a full-screen measuring view, the height taken by the
     * status bar above the content (0 when the content starts at the top).
     */
    public static int getTopOffset(Activity activity, View view) {
        if (activity == null || view == null) {
            return 0;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return Math.max(0, location[1]);
    }

    public static int getViewTopOffset(Activity activity, View view) {
        return getTopOffset(activity, view);
    }
}
