/*
 * Shows toasts after using reflection to swap the Handler inside each Toast's private mTN object
 * for a wrapper that catches and reports exceptions thrown while the toast's messages are handled.
 * The static block looks up the fields once. Each show method builds a Toast and passes it to
 * showToastWithHook, which installs the wrapper before calling show. If the lookup or the swap
 * fails, the failure is logged and reported, and the toast is still shown without the wrapper.
 */
package com.netease.cc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.application.AppContext;

import java.lang.reflect.Field;

@SuppressLint({"ShowToast", "ToastShowLint"})
public class ToastUtil {


    // Stays null if the static lookup failed. In that case hookHandler's get call throws, lands in
    // its catch, and the toast is shown unwrapped.
    private static Field tnField;

    private static Field handlerField;


    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            Logger.error("ToastUtil", "ToastUtil reflect error");
            ReportUtils.reportToastError(e.getMessage(), "Field init");
        }
    }

    public static void showToastRes(int message) {
        Toast toast = Toast.makeText(AppContext.getInstance(), AppResHelper.getString(message), Toast.LENGTH_SHORT);
        showToastWithHook(toast);
    }

    public static void showToast(String message) {
        Toast toast = Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT);
        showToastWithHook(toast);
    }

    public static void showToast(Context context, String message, int duration) {
        if (context != null) {
            Toast toast = Toast.makeText(context, message, duration);
            showToastWithHook(toast);
        }
    }

    public static void showToastRes(Context context, int message, int duration) {
        if (context != null) {
            Toast toast = Toast.makeText(context, message, duration);
            showToastWithHook(toast);
        }
    }

    // The hook goes in before show, so that messages the toast handles after being shown pass
    // through the wrapper.
    public static void showToastWithHook(Toast toast) {
        hookHandler(toast);
        toast.show();
    }

    // Wraps the toast's internal handler so that exceptions thrown while showing it are caught
    private static void hookHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            final Handler origin = (Handler) handlerField.get(tn);
            handlerField.set(tn, new HookedHandler(origin));
        } catch (Exception e) {
            Logger.logFormat("ToastUtil", "try to hook error : %s", e);
            ReportUtils.reportToastError(e.getMessage(), "hook handler");
        }
    }

    // Created with the no-argument Handler constructor, so it binds to the calling thread's
    // Looper. On a thread without one, the constructor throws and hookHandler falls back to the
    // plain toast.
    private static class HookedHandler extends Handler {

        private Handler target;

        HookedHandler(Handler target) {
            this.target = target;
        }

        /**
         * super.dispatchMessage runs either the message's callback or handleMessage below. Any
         * exception from either is logged and reported instead of propagating up the thread.
         */
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                Logger.logFormat("ToastUtil", "system show toast error : %s", e.toString());
                ReportUtils.reportToastError(e.getMessage(), "dispatchMessage");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards to the original handler so the toast's own show and hide handling still
            // runs.
            target.handleMessage(msg);
        }
    }

}
