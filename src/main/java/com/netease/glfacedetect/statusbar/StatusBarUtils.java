/*
 * Sets the status bar colour and, from 6.0, the icon shade to match it; before 5.0 the call does
 * nothing, and from 5.0 up to 6.0 a light colour is swapped for the fallback.
 */
package com.netease.glfacedetect.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar. Where the system cannot draw dark icons (before 6.0), a light colour
 * would hide the white icons, so the dark fallback colour is used instead.
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color, int darkFallbackColor) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with the bar-background flag set and the translucent
        // flag cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A fully transparent colour counts as light, whatever its RGB values.
        boolean light = Color.alpha(color) == 0 || isLight(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
            window.setStatusBarColor(color);
        } else {
            window.setStatusBarColor(light ? darkFallbackColor : color);
        }
    }

    private static boolean isLight(int color) {
        // Uses the Rec. 601 luma weights: white gives 255 and is light, mid grey 0x808080 gives
        // 128 and is dark, and pure green gives 149 and is dark.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 160;
    }
}
