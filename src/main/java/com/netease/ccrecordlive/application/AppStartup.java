package com.netease.ccrecordlive.application;

/**
 * 用户同意隐私政策之后启动的其余SDK（在友盟与登录SDK之后）。
 */
public class AppStartup {

    public static void start() {
    }
}
