package com.netease.cc.permission.request;

/**
 * 权限请求的基础类型
 */
public interface BaseRequest {
}
