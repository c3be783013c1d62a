/*
 * Builds HTTP requests for user-info endpoints on top of JwtRequestBuilder. Each public method
 * wraps a single HttpClient.request call in a Runnable and hands it to the inherited
 * scheduleRetry. The call passes the shared callback and the inherited listener, so the work may
 * run more than once.
 */
package com.netease.ccrecordlive.controller.uinfo;

import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.cc.utils.jwt.JwtRequestBuilder;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.HashMap;

public class UserInfoRequest extends JwtRequestBuilder {

    /**
     * Requests ServerUrls.USER_INFO_STATE with two empty maps. The results reach the caller only
     * through callback.
     */
    public void requestAd(final JwtCallback callback) {
        scheduleRetry(new Runnable() {
            @Override
            public void run() {
                HttpClient.request(
                        ApiUrls.buildApiUrl(ServerUrls.USER_INFO_STATE),
                        new HashMap<String, String>(),
                        new HashMap<String, String>(),
                        callback, listener
                );
            }
        });
    }

    /**
     * visit is sent as the "switch" parameter. The map is built once outside the Runnable, so
     * every scheduled run of the request sends the same map instance.
     */
    public void setSwitch(int visit, final JwtCallback callback) {
        final HashMap<String, String> param = new HashMap<>();
        param.put("switch", String.valueOf(visit));
        scheduleRetry(new Runnable() {
            @Override
            public void run() {
                HttpClient.request(
                        ApiUrls.buildApiUrl(ServerUrls.USER_INFO_SWITCH),
                        new HashMap<String, String>(),
                        param, callback, listener);
            }
        });
    }

}
