package com.netease.cc.utils;

import com.netease.cc.common.okhttp.callback.JsonCallback;

/**
 * The locked game role request of {@link HttpRequestUtil#requestUserInfo} under the name the user
 * centre uses.
 */
public class HttpUtil {

    public static void requestGameRoleBindInfo(JsonCallback callback) {
        HttpRequestUtil.requestUserInfo(callback);
    }
}
