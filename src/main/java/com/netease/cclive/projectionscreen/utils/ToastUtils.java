/*
 * Shows a short toast through the SDK's application context.
 */
package com.netease.cclive.projectionscreen.utils;

import android.widget.Toast;

import com.netease.cclive.projectionscreen.ProjectionSdk;

public class ToastUtils {

    public static void showToast(CharSequence msg) {
        // When getApplication returns null, nothing is shown and no exception is raised.
        if (null == ProjectionSdk.getApplication()) {
            return;
        }
        Toast.makeText(ProjectionSdk.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

}
