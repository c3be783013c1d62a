/*
 * Caches display metrics in static fields when init is called with a context: pixel size, short
 * and long side, densities, status and navigation bar heights, aspect ratio, and whether a
 * navigation bar is shown. The values reflect the moment of init and change only when init runs
 * again. GlobalConfig.init calls it, and dpToPx depends on the context it stores.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 尺寸工具，不用每次都计算屏幕宽高等尺寸
 */

public class ScreenUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static int shortSide;
    public static int longSide;
    public static float density;
    public static float scaledDensity;
    public static float xdpi;
    public static float ydpi;
    public static int densityDpi;
    public static int statusBarHeight;
    public static int navBarHeight;
    public static double aspectRatio;
    /**
     * Stays -1 until init, then holds the resource configuration's orientation value.
     */
    public static int orientation = -1;
    /**
     * 屏幕是否显示导航栏
     */
    public static boolean hasNavBar;
    private static double ratioThreshold = 0.85;
    private static Context appContext;
    public static void init(Context context){
        // A null context leaves every field unchanged, including initialized.
        if(context == null) return;

        appContext = context.getApplicationContext();

        Resources resources = context.getApplicationContext().getResources();
        orientation = resources.getConfiguration().orientation;
        DisplayMetrics dm = resources.getDisplayMetrics();

        // widthPixels and heightPixels follow the orientation at this moment, so shortSide and
        // longSide are the values that stay the same across rotation.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        shortSide = Math.min(screenHeight,screenWidth);
        longSide = Math.max(screenHeight, screenWidth);

        density = dm.density;
        scaledDensity = dm.scaledDensity;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
        densityDpi = dm.densityDpi;

        statusBarHeight = getStatusBarHeight(context);
        navBarHeight = getNavigationBarHeight(context);
        // Set only while still 0, so a later init after rotation keeps the first ratio. Example: a
        // 1080x2340 portrait screen gives 2340 / 1080, about 2.17.
        if (aspectRatio == 0) aspectRatio = ((double) screenHeight) / screenWidth;
        hasNavBar = hasNavigationBar(context);
        DimenUtils.init(context);
        if (appContext != null) {
            // The flag turns true only after all the fields above are filled.
            initialized = true;
        }
    }

    private static boolean initialized = false;
    public static boolean isInitialized() {
        return initialized;
    }

    private static boolean hasNavigationBar(Context context) {
        boolean hasNaVBar = false;
        int currentSdkNum = Build.VERSION.SDK_INT;
        // Before KitKat the result is always false.
        if (currentSdkNum >= Build.VERSION_CODES.KITKAT) {
            ViewConfiguration.get(context).hasPermanentMenuKey();
            int id = context.getResources().getIdentifier("config_showNavigationBar",
                    "bool", "android");
            if (id != 0) {
                // Starts from the framework's config_showNavigationBar value; an id of 0 means the
                // resource is absent, and the result stays false.
                hasNaVBar = context.getResources().getBoolean(id);
                // read the navigation bar override from the hidden SystemProperties API
                String navBarOverride;
                try {
                    Method getMethod = Class.forName("android.os.SystemProperties")
                            .getDeclaredMethod("get", String.class);
                    getMethod.setAccessible(true);
                    navBarOverride = (String) getMethod.invoke(null, "qemu.hw.mainkeys");
                } catch (Exception e) {
                    e.printStackTrace();
                    navBarOverride = "";
                }
                // The system property overrides the resource: "1" turns the result off and "0"
                // turns it on. Any other value, including the "" set when the reflective read
                // fails, keeps the resource value.
                if ("1".equals(navBarOverride)) {
                    hasNaVBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNaVBar = true;
                }
            }
            return hasNaVBar;
        }
        return false;
    }


    /**
     * 获得状态栏的高度
     */
    private static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            // The internal dimen class is read by reflection; any failure leaves statusHeight at
            // 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int i = (Integer) field.get(o);
            statusHeight = context.getResources().getDimensionPixelSize(i);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A zero height from the lookup falls back to 25 dp converted to pixels.
        return statusHeight == 0 ? DimenUtils.dpToPx(context, 25.0F) : statusHeight;
    }

    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // This is the framework dimen's height whether or not the bar is shown, and 0 when the
        // resource does not exist.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        int height = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
        return height;
    }

    @Deprecated
    public static int dpToPx(float dp){
        // Uses the context stored by init; before init, appContext is null.
        return DimenUtils.dpToPx(appContext, dp);
    }

}
