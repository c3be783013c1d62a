package com.netease.cc.permission.rom;

/**
 * 未识别ROM时使用：打开系统的悬浮窗权限设置页
 */
public class DefaultInterpreter extends BaseRomInterpreter {
}
