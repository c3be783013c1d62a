/*
 * Builds the submit request as a POST. The front picture, back picture and video values from the
 * info go in as form parameters, and the given cookie goes in the Cookie header. It returns the
 * call from HttpClient.post with the callback attached, so the caller gets the result only through
 * that callback.
 */
package com.netease.ccrecordlive.activity.withdrawauth;

import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.HashMap;
import java.util.Map;

/** 实名认证相关请求工具类 */
class WithdrawAuthRequests {

    /** 构建上传信息请求 */
    static HttpCall buildSubmitRequest(WithdrawAuthInfo info, String cookie, BaseHttpCallback callback) {

        String url = ApiUrls.buildImageUrl(ServerUrls.WITHDRAW_AUTH_SUBMIT);

        Map<String, String> params = new HashMap<>(3);
        params.put("f_pic", info.frontPicture);
        params.put("b_pic", info.backPicture);
        params.put("video", info.video);

        Map<String, String> headers = new HashMap<>(1);
        headers.put("Cookie", cookie);

        return HttpClient.post(url, headers, params, callback);
    }
}
