/*
 * Starts the X5 web SDK through its shared initializer; AppContext calls this after UMeng and the
 * login SDK.
 */
package com.netease.ccrecordlive.application;

import com.netease.ccrecordlive.js.x5.X5SdkInitializer;

/**
 * 用户同意隐私政策之后启动的其余SDK（在友盟与登录SDK之后）。
 */
public class AppStartup {

    public static void start() {
        X5SdkInitializer.getInstance().init();
    }
}
