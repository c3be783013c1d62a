/*
 * Narrows a request to one permission and one request code, the pair that the single-permission
 * flows pass to the platform.
 */
package com.netease.cc.permission.request;

public interface SinglePermissionRequest extends PermissionRequest {

    /**
     * 返回申请权限时的请求标志
     */
    int getRequestCode();

    /**
     * 返回申请权限时对应的权限
     */
    String getPermission();
}
