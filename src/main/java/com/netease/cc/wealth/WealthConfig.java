/*
 * Wealth badge level bounds; WealthLevelDrawable clamps every level to MAX_WEALTH_LEVEL.
 */
package com.netease.cc.wealth;

/**
 * 财富等级配置：达到最低等级才显示财富图标
 */
public class WealthConfig {

    public static final int MIN_WEALTH_LEVEL = 1;
    public static final int MAX_WEALTH_LEVEL = 50;

    public static int getMinWealthLevel() {
        return MIN_WEALTH_LEVEL;
    }
}
