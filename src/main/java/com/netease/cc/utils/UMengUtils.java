/*
 * Wraps the Umeng MobclickAgent analytics calls so that none of them run until the user has agreed
 * to the agreement that AppSettings checks at startup. initUMeng configures and starts the agent
 * with the app key and channel from DeviceUtils. onResume, onPause and onKillProcess forward page
 * and process events to it.
 */
package com.netease.cc.utils;

import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.ccrecordlive.config.AppSettings;
import com.umeng.analytics.MobclickAgent;

/**
 * Umeng 统计工具类
 */
public class UMengUtils {

    /**
     * 初始化友盟
     */
    public static void initUMeng(Context context) {

        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            Logger.info("TAG_DELAY_INIT_SDK", "用户未同意隐私政策，暂时不初始化友盟");
            // 延时初始化友盟
            return;
        } else {
            Logger.info("TAG_DELAY_INIT_SDK", "用户同意隐私政策，初始化友盟");
        }


        MobclickAgent.UMAnalyticsConfig umConfig = new MobclickAgent.UMAnalyticsConfig(context,
                DeviceUtils.getUmengAppKey(context), DeviceUtils.getUmengChannel(context), MobclickAgent.EScenarioType.E_UM_NORMAL, false);
        MobclickAgent.startWithConfigure(umConfig);
        // A return to the app within 30000 ms, or 30 seconds, continues the same session instead
        // of starting a new one.
        MobclickAgent.setSessionContinueMillis(30000);
        Log.printInfo("UMeng", "[initUMeng]: " + context.getClass().getName(), false);

    }

    public static void onKillProcess(Context context) {
        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            // 延时初始化友盟
            return;
        }
        MobclickAgent.onKillProcess(context);
    }

    /**
     * 页面页面统计暂停方法
     */
    public static void onPause(Context context) {
        // Each forwarding call repeats the agreement check, so events from before agreement are
        // dropped rather than queued.
        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            // 延时初始化友盟
            return;
        }
        MobclickAgent.onPause(context);
        Log.printInfo("UMeng", "[onPause]: " + context.getClass().getName(), false);

    }


    /**
     * 页面统计恢复方法
     */
    public static void onResume(Context context) {
        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            // 延时初始化友盟
            return;
        }
        MobclickAgent.onResume(context);
        Log.printInfo("UMeng", "[onResume]: " + context.getClass().getName(), false);

    }

}
