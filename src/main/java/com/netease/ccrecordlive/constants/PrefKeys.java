package com.netease.ccrecordlive.constants;

/**
 * SharedPreferences keys
 */
public class PrefKeys {
    // GPU渲染设置
    public static String gpuRendererKey = "gpu_renderer";

    // 用户钻石数
    public static String userDiamondNumKey = "userDiamondNum";

    // 用户福袋
    public static String userLuckyBagNumKey = "userLuckyBagNum";

    // 用户礼物银币数
    public static String userGiftSilverNumKey = "userGiftSilverNum";

    // 用户银币数
    public static String userSilverCoinNumKey = "userSilverCoinNum";

    // 用户礼物金币数
    public static String userGiftGoldNumKey = "userGiftGlodNum";

    // 用户iOS付费C券数
    public static String userCTicketIOSPaidNumKey = "userCTicketIOSPaidNum";

    // 用户钻石币数
    public static String userDiamondCoinNumKey = "userDiamondCoinNum";

    // 用户金币数
    public static String userGoldCoinNumKey = "userGlodCoinNum";

    // 用户付费C券数
    public static String userCTicketPaidNumKey = "userCTicketPaidNum";

    // 用户免费C券数
    public static String userCTicketFreeNumKey = "userCTicketFreeNum";

    // 用户绑定手机号
    public static String userBindPhoneKey = "user_bind_phone";

    // 用户登录手机号
    public static String userLoginPhoneKey = "user_login_phone";

    // 是否隐身
    public static String isStealthKey = "isStealth";

    // 引导页应用版本号
    public static String guideAppVersionCodeKey = "guide_app_version_code";

    // 是否启用腾讯Bugly灰度检测
    public static String recordLiveBuglyGrayKey = "record_live_bugly_gray";
}
