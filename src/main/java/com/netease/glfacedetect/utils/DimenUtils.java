package com.netease.glfacedetect.utils;

import android.content.Context;

/**
 * dp to pixels, with the density of the context given, or of the one given to init when that is
 * null.
 */
public class DimenUtils {

    private static float density = 1f;

    public static void init(Context context) {
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context != null ? context.getResources().getDisplayMetrics().density : density;
        return (int) (dp * scale + 0.5f);
    }
}
