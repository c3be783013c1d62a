package com.netease.cc.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.netease.cc.common.log.Logger;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.application.AppContext;

/**
 * Opens a URI in whichever installed app handles it. If no app resolves the URI, or launching
 * throws, it falls back to the caller's callback or to a short "not installed" toast.
 */
public class ExternalAppOpener {
    /**
     * 打开外部应用的公共处理函数
     *
     * @param uriStr URI schema 字符串
     */
    public static void openUri(String uriStr, FallbackCallback callback) {

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uriStr));
        // Asking the package manager first avoids starting an intent that nothing can handle; an
        // empty result goes straight to the fallback.
        if (!AppContext.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            try {
                Activity currentActivity = AppContext.getInstance().currentActivity;
                // If there is no current activity, the intent is not started and no fallback runs
                // either.
                if (currentActivity != null) {
                    currentActivity.startActivity(intent);
                }
            } catch (Exception e) {
                Logger.error("OpenAppUtil", "processCommonRedirection", e);
                // A null callback shows the toast; otherwise only onFallback runs.
                if (null == callback) {
                    showNotInstalledToast(uriStr);
                } else {
                    callback.onFallback();
                }
            }
        } else {
            Logger.info("OpenAppUtil", "processCommonRedirection: handle redirect failure");
            if (null == callback) {
                showNotInstalledToast(uriStr);
            } else {
                callback.onFallback();
            }
        }
    }

    private static void showNotInstalledToast(String uriStr) {
        ToastUtil.showToast(AppContext.getInstance(), "您尚未安装此外部应用", Toast.LENGTH_SHORT);
    }

    public interface FallbackCallback {
        void onFallback();
    }
}
