/*
 * Shows short messages from any thread by posting the work onto the main looper. It then either
 * reuses one shared CustomToast or, when isXiaomi matches, builds a new toast for each message.
 * The string-resource and plain-text overloads take the same path. showCustom updates
 * currentToast's text and duration before showing it again, while showSystem creates and shows a
 * fresh toast. Exceptions inside the posted work are printed, not thrown.
 */
package com.netease.glfacedetect.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.netease.glfacedetect.video.log.Logger;

/**
 * toast辅助类
 *
 */

public class ToastUtil {

    /**
     * Created lazily from the first context passed in and kept for the process.
     * Context.getMainLooper gives the same main looper for any context.
     */
    private static Handler mainHandler;

    /** 上一个自定义toast */
    private static CustomToast currentToast;

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final int resId, final int duration) {
        try {
            // Posting lets callers on any thread show a toast, since the toast is then built and
            // shown on the main looper. The work runs later, so show returns before anything is
            // displayed.
            getMainHandler(context).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isXiaomi()) {
                            //小米手机每次新建toast
                            showSystem(context, resId, duration);
                        } else {
                            //其它品牌手机复用toast
                            showCustom(context, resId, duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Only failures in getting the handler or posting land here. Errors inside the
            // runnable are printed by its own catch.
            Logger.error("ToastUtil", "showToast: ", e);
        }
    }

    /**
     * 显示自定义的Toast
     *
     * @param context  context
     * @param resId    文案
     * @param duration 显示时间
     */
    private static void showCustom(Context context, int resId, int duration) {
        //重复使用toast
        if (currentToast != null) {
            currentToast.setTextRes(resId);
            currentToast.setDuration(duration);
        } else {
            currentToast = CustomToast.makeText(context, resId, duration);
        }
        currentToast.show();
    }

    /**
     * Builds a new CustomToast, with the same custom layout, for every message, so no toast is
     * shared.
     */
    private static void showSystem(Context context, int resId, int duration) {
        CustomToast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String text, final int duration) {
        try {
            getMainHandler(context).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isXiaomi()) {
                            //小米手机每次新建toast
                            showSystem(context, text, duration);
                        } else {
                            //其它品牌手机复用toast
                            showCustom(context, text, duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showCustom(Context context, String text, int duration) {
        //重复使用toast
        if (currentToast != null) {
            currentToast.setText(text);
            currentToast.setDuration(duration);
        } else {
            currentToast = CustomToast.makeText(context, text, duration);
        }
        currentToast.show();
    }

    private static void showSystem(Context context, String text, int duration) {
        CustomToast.makeText(context, text, duration).show();
    }

    private static Handler getMainHandler(Context context) {
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }

        return mainHandler;
    }


    /**
     * Compares both Build.BRAND and Build.MANUFACTURER without regard to case, so a match on
     * either value switches to one new toast per message.
     */
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND)
                || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
