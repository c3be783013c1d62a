/*
 * Stops exceptions thrown while a toast's internal handler processes messages from propagating, on
 * Android 7.0 and 7.1 only. Through reflection it reaches the toast's private TN object and its
 * Handler, then installs a Handler.Callback that calls the handler's own handleMessage inside a
 * try/catch. On other versions hookToast returns at once. Any reflection failure is logged and
 * leaves the toast unchanged.
 */
package com.netease.glfacedetect.toast;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.glfacedetect.video.log.Logger;

import java.lang.reflect.Field;

public class ToastHook {

    /**
     * True only for API 24 (N) and API 25 (N_MR1).
     */
    public static boolean isNougat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }

    /** 7.x系统上包装Toast内部Handler，吞掉其处理消息时抛出的异常 */
    public static void hookToast(Toast toast) {
        if (!isNougat()) {
            return;
        }
        try {
            @SuppressLint("SoonBlockedPrivateApi") Field mTNField = Toast.class.getDeclaredField("mTN");
            mTNField.setAccessible(true);
            Object mTN = mTNField.get(toast);
            if (mTN != null) {
                @SuppressLint("PrivateApi") Field mHandlerField = Class.forName("android.widget.Toast$TN").getDeclaredField("mHandler");
                mHandlerField.setAccessible(true);

                Object mHandler = mHandlerField.get(mTN);
                if (mHandler != null) {
                    Field mCallbackField = Handler.class.getDeclaredField("mCallback");
                    mCallbackField.setAccessible(true);

                    // Handler.dispatchMessage asks mCallback first, and because the wrapper
                    // returns true, the handler's handleMessage is not run a second time.
                    mCallbackField.set(mHandler, new HandlerCallbackWrapper((Handler) mHandler));
                }
            }
        } catch (Throwable e) {
            Logger.error(ToastHook.class.getSimpleName(), "handleMessage", e);
        }
    }

    private static class HandlerCallbackWrapper implements Handler.Callback {

        private final Handler handler;

        public HandlerCallbackWrapper(Handler handler) {
            this.handler = handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // The message is still processed through the original handler, and anything it
                // throws is logged instead of reaching the looper.
                handler.handleMessage(msg);
            } catch (Throwable e) {
                Logger.error(getClass().getSimpleName(), "handleMessage", e);
            }
            return true;
        }
    }
}
