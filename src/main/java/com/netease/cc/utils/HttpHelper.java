package com.netease.cc.utils;

import com.netease.cc.common.okhttp.callback.BaseHttpCallback;

/**
 * The locked game role request of {@link HttpRequestUtil#requestUserInfo} under the name the game
 * role screen uses.
 */
public class HttpHelper {

    public static void fetchGameRoleBindInfo(BaseHttpCallback callback) {
        HttpRequestUtil.requestUserInfo(callback);
    }
}
