/*
 * Wraps the application's Resources, taken from the AppContext singleton, so callers get screen
 * metrics and resource values with one static call. Most value lookups catch failures, log them
 * and return a fallback instead of throwing: -1 for dimensions, integers and identifiers, an empty
 * string for strings, and null for string arrays. Colors, drawables and bitmaps are passed
 * straight through with no catch. Activity metrics are read from the activity's display, while
 * every other metric comes from the application resources.
 */
package com.netease.cc.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.application.AppContext;

/**
 * 拓展appContext.getResources()，由该抽取方法来统一处理异常情况
 */
public class AppResHelper {

    private static final String TAG = "AppResHelper";

    //--------------------------- DISPLAY METRICS [start] ---------------------------
    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Gives the shorter side whatever the orientation, so both 1080 x 2340 and 2340 x 1080 give
     * 1080.
     */
    public static int getScreenMinSize() {
        final DisplayMetrics dm = getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static int getDensityDpi() {
        return getDisplayMetrics().densityDpi;
    }

    @Nullable
    public static DisplayMetrics getActivityMetrics(@Nullable Activity activity) {
        if (activity == null) {
            return null;
        }
        // A new DisplayMetrics is filled from the activity's default display with getRealMetrics
        // on each call, rather than taken from the application resources.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Returns 0 for a null activity, so the null result of getActivityMetrics is never
     * dereferenced.
     */
    public static int getActivityWidth(@Nullable Activity activity) {
        return activity != null ? getActivityMetrics(activity).widthPixels : 0;
    }

    public static int getActivityHeight(@Nullable Activity activity) {
        return activity != null ? getActivityMetrics(activity).heightPixels : 0;
    }
    //--------------------------- DISPLAY METRICS [end] ---------------------------

    public static Resources getResources() {
        return AppContext.getInstance().getResources();
    }

    @Nullable
    public static String[] getStringArray(int id) {
        // Stays null if the lookup throws, so a missing id reaches the caller as null.
        String[] strArray = null;

        try {
            strArray = AppContext.getInstance().getResources().getStringArray(id);
        } catch (NotFoundException nf) {
            // NotFoundException is caught first so that a missing id gets its own message; any
            // other exception falls to the second catch.
            Log.warn(TAG, String.format("getStrArray(%d) id not found!", id), nf,
                    true);
        } catch (Exception ee) {
            Log.warn(TAG, String.format("getStrArray(%d) exception!", id), ee, true);
        }

        return strArray;
    }

    @Nullable
    public static Bitmap getBitmap(@DrawableRes int id) {
        // BitmapFactory returns null when the resource cannot be decoded, and nothing here catches
        // exceptions.
        return BitmapFactory.decodeResource(AppContext.getInstance().getResources(), id);
    }

    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(AppContext.getInstance(), id);
    }

    public static float getDimension(@DimenRes int id) {
        // -1 is what the caller gets when the id is missing; the same pattern is used for the
        // pixel offset, pixel size and integer lookups below.
        float value = -1;
        try {
            value = AppContext.getInstance().getResources().getDimension(id);
        } catch (NotFoundException nf) {
            Log.e(TAG, "[DIMENSION PX] res id(" + id + ") not found!", true);
        }
        return value;
    }

    public static int getDimensionPixelOffset(@DimenRes int id) {
        int value = -1;
        try {
            value = AppContext.getInstance().getResources().getDimensionPixelOffset(id);
        } catch (NotFoundException nf) {
            Log.e(TAG, "[DIMENSION PX OFFSET] res id(" + id + ") not found!", true);
        }
        return value;
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        int value = -1;
        try {
            value = AppContext.getInstance().getResources().getDimensionPixelSize(id);
        } catch (NotFoundException nf) {
            Log.e(TAG, "[DIMENSION PX SIZE] res id(" + id + ") not found!", true);
        }
        return value;
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(AppContext.getInstance(), id);
    }

    public static int getInteger(@IntegerRes int id) {
        int value = -1;
        try {
            value = AppContext.getInstance().getResources().getInteger(id);
        } catch (NotFoundException nf) {
            Log.e(TAG, "[INTEGER] res id(" + id + ") not found!", true);
        }
        return value;
    }

    public static int getIdentifier(@NonNull String name, @NonNull String defType) {
        int value = -1;
        try {
            // Resources.getIdentifier itself returns 0 for an unknown name, so -1 only comes back
            // when the call throws. The name is looked up in the app's own package.
            value = AppContext.getInstance().getResources().getIdentifier(name, defType, AppContext.getInstance().getPackageName());
        } catch (Exception e) {
            Log.e(TAG, "[IDENTIFIER] identifier name(" + name + ") defType(" + defType + ") not found!", true);
        }
        return value;
    }

    @NonNull
    public static String getString(@StringRes int id, Object... formatArgs) {
        // Returns an empty string rather than null on failure, which keeps the NonNull contract.
        // The second catch also covers format errors raised when formatArgs do not fit the
        // string's placeholders.
        String value = "";
        try {
            value = AppContext.getInstance().getResources().getString(id, formatArgs);
        } catch (NotFoundException nf) {
            Log.e(TAG, "[STR] res id(" + id + ") not found!", true);
        } catch (Exception e) {
            Log.e(TAG, "[STR] res id(" + id + ") exception ==>" + e.getMessage(), true);
        }
        return value;
    }
}
