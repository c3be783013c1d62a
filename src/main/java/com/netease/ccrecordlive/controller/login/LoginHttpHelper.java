/*
 * Posts the phone-login check parameters over HTTP to the mobile login check URL and passes the
 * reply to the callback; LoginTcpHelper calls it before a TCP phone login.
 */
package com.netease.ccrecordlive.controller.login;

import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.Map;

class LoginHttpHelper {

    //利用mobileId+token认证登录态
    static void postCheckUrsPhone(Map<String, String> param, BaseHttpCallback callback) {
        HttpRequestUtil.requestPostGson(ServerUrls.mobloginCheckUrl, param, callback);
    }

}
