package com.netease.cc.newlive;

/**
 * isSysEngineCode is true for 1001 through 1099, and isCcEngineCode for -4899 through -4001; both
 * ranges exclude their bounds.
 */
public class RangeChecks {

    public static boolean isSysEngineCode(int ret) {
        return ret > 1000 &&
                ret < 1100;
    }

    public static boolean isCcEngineCode(int ret) {
        return ret > -4900 &&
                ret < -4000;
    }

}
