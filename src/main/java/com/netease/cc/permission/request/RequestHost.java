/*
 * Hooks through which a request reports back: a ResultListener for granted, denied and rationale
 * events keyed by request code, a GrantCallback that takes over the request, and an
 * ActivityResultCallback that receives a request code with an Intent. The attach methods return
 * the PermissionRequest, so they chain with its setters.
 */
package com.netease.cc.permission.request;

import android.content.Intent;

public interface RequestHost {

    PermissionRequest attachListener(ResultListener listener);

    ResultListener getListener();

    PermissionRequest attachGrantCallback(GrantCallback grantCallback);

    PermissionRequest attachResultCallback(ActivityResultCallback callback);

    ActivityResultCallback getResultCallback();

    /*========= RequestHost 对应的权限请求结果回调 ========*/
    interface ResultListener {

        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);

        /**
         * ActivityPermissionRequest.requestPermissionsDirect calls this before the system dialog,
         * so it is a hint that a rationale is advised, not a final outcome.
         */
        void onPermissionRationale(int requestCode);
    }

    /**
     * When attached, onCustomRationale is called in place of the system permission request in
     * requestPermissionsDirect.
     */
    interface GrantCallback {

        void onCustomRationale(int requestCode);
    }

    interface ActivityResultCallback {

        void onPageIntent(int requestCode, Intent intent);
    }
}
