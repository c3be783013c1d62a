/*
 * Contract for a permission request. Its setters return the request itself, so configuration calls
 * can be chained, and RequestHost adds the listener and callback hooks. getHost exposes the object
 * the request acts for, and getActivity the Activity it runs in.
 */
package com.netease.cc.permission.request;

import android.app.Activity;

public interface PermissionRequest
        extends BaseRequest, RequestHost {

    PermissionRequest setCancelable(boolean cancelable);

    PermissionRequest setRequestCodes(int... requestCodes);

    PermissionRequest setPermissions(String... permissions);

    PermissionRequest clear();

    PermissionRequest setRequestCode(int requestCode);

    int[] getRequestCodes();

    int getRequestCodeCount();

    boolean isCancelable();

    void notifyResult();

    Object getHost();

    /*========= 关联Activity实例与上下文 ========*/

    Activity getActivity();

}
