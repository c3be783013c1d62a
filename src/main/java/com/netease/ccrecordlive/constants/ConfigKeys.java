package com.netease.ccrecordlive.constants;

/**
 * Config keys
 */
public class ConfigKeys {

    /**
     * 是否启用腾讯Bugly灰度检测
     */
    public static String buglyGrayFlagKey = "record_live_bugly_gray";

    /**
     * 主播是否隐藏贡献值key
     */
    public static String anchorHiddenContributeValueKey = "anchor_hidden_contribute_value";
}
