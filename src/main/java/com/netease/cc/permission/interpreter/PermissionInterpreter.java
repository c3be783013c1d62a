package com.netease.cc.permission.interpreter;

import android.content.Context;

/**
 * 悬浮窗权限处理器：判断是否适用于当前ROM、是否已有权限，以及打开申请权限的页面
 */
public interface PermissionInterpreter {

    boolean isAvailable();

    boolean checkPermission(Context context);

    /**
     * host is an Activity or a Fragment; the settings page is started for a result from it.
     */
    void requestPermission(Object host);
}
