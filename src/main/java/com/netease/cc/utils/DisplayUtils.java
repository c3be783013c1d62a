/*
 * Unit conversions and bar heights. Every dp and sp form multiplies by a display density and
 * rounds to whole pixels, and the forms with other names call one shared implementation. The
 * navigation-bar height comes from comparing two display measurements.
 */
package com.netease.cc.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.cc.utils.statusbar.StatusBarUtil;

/**
 * dp/sp to pixel conversions and system bar heights. The forms without a Context use the
 * application's display density.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 5dp at density 1.5 is 7.5, which gives 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        // Takes the density from AppResHelper, so no Context is needed.
        return Math.round(dp * AppResHelper.getDensity());
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    /** Same conversion, rounded up. */
    public static int dipToPxLarge(Context context, float dp) {
        // At density 1.5, 0.3dp is 0.45px, which gives 1 here but 0 with dpToPx.
        return (int) Math.ceil(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so text scales with it.
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }

    /** Real display height minus the usable height: the navigation bar, 0 when there is none. */
    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics gives the area apps can use, which leaves out system decorations such as the
        // navigation bar.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        // The same metrics object is filled again, so usableHeight must be read before this call.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // A real height of 2400 and a usable height of 2280 give 120; equal heights give 0.
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    public static int getNavBarHeight(Context context) {
        return getNavigationBarHeight(context);
    }
}
