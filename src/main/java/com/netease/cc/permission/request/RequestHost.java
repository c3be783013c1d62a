package com.netease.cc.permission.request;

import android.content.Intent;

/**
 * Attach methods return the request, so setup calls can be chained.
 */
public interface RequestHost {

    PermissionRequest attachListener(ResultListener listener);

    ResultListener getListener();

    PermissionRequest attachGrantCallback(GrantCallback grantCallback);

    PermissionRequest attachResultCallback(ActivityResultCallback callback);

    ActivityResultCallback getResultCallback();

    /*========= RequestHost 对应的权限请求结果回调 ========*/
    interface ResultListener {

        void onGranted(int requestCode);

        void onDenied(int requestCode);

        void onAlreadyGranted(int requestCode);
    }

    /**
     * When attached, onGrant is called in place of the system permission request in
     * requestPermissionsDirect.
     */
    interface GrantCallback {

        void onGrant(int requestCode);
    }

    interface ActivityResultCallback {

        void onActivityResult(int requestCode, Intent intent);
    }
}
