/*
 * Builds JWT-authenticated POST requests and retries them after a token refresh. buildRequest adds
 * the cached JWT to the params under "Authentication". When no JWT is cached, it starts a token
 * fetch and returns null. The listener then re-posts the task stored by scheduleRetry on the main
 * thread, up to four times per setCallback. Token failures and an exhausted retry count are
 * reported through the callback's onFailure.
 */
package com.netease.cc.utils.jwt;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.HttpRequestConfig;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class JwtRequestBuilder {
    private Runnable retryTask;
    private JwtCallback callback;
    /**
     * setCallback resets this to 4, and each token that arrives ready spends one retry.
     */
    private int retriesLeft = 4;
    public JwtTokenManager.TokenListener listener = new JwtTokenManager.TokenListener() {
        @Override
        public void onTokenError(String msg) {
            String error = String.format("令牌获取失败: %s", msg);
            Log.e("TAG_JWT", error, true);
            if (callback != null) {
                callback.onFailure(new Exception(error), -1);
            }
        }

        @Override
        public void onTokenReady(String jwt) {
            if (retriesLeft > 0) {
                retriesLeft--;
                Log.info("TAG_JWT", "令牌获取成功，重新请求微服务", false);
                MainThreadHandler.post(retryTask);
            } else if (callback != null){
                callback.onFailure(new Exception("令牌获取失败"), -1);
            }
        }
    };

    public void scheduleRetry(Runnable task) {
        MainThreadHandler.post(task);
        // The task is kept so that onTokenReady can post the same request again once a new token
        // arrives.
        this.retryTask = task;
    }


    public void setCallback(JwtCallback callback) {
        this.callback = callback;
        retriesLeft = 4;
    }

    public static HttpCall buildRequest(String url, Map<String, String> params, String jsonString,
                                        HttpRequestConfig config, JwtTokenManager.TokenListener listener) {
        if (StringUtils.isEmpty(JwtTokenManager.jwt)) {
            new JwtTokenManager().setListener(listener);
            // A null return means no request was made. The listener is told later, once a token is
            // ready or the fetch fails.
            return null;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("Authentication", JwtTokenManager.jwt);
        return HttpRequestUtil.requestPostJson(url, params, jsonString, config);
    }
}
