/*
 * Event posted on EventBus when a runtime permission request ends.
 */
package com.netease.cc.permission;

public class PermissionEvent {

    // 权限请求
    public long reqHashCode = -1;

    // 是否允许
    public boolean granted;

    public boolean finished;
}
