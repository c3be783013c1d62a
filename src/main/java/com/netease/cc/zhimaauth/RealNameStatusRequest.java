/*
 * Sends requests to three server paths through the JwtRequestBuilder base. Each public method
 * wraps its HttpClient call in a Runnable and hands it to executeRequest. executeRequest installs
 * the callback on this builder, links it to the inherited listener and schedules the call through
 * scheduleRetry. fetchRealNameState writes the can-live, signed and upgrade flags into
 * RealNameAuthUtil, and the Zhima screen reads those flags to pick its step. The other two methods
 * leave the reply to the caller's callback.
 */
package com.netease.cc.zhimaauth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.cc.utils.jwt.JwtRequestBuilder;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;

public class RealNameStatusRequest extends JwtRequestBuilder {

    public void fetchRealNameState() {
        final JwtCallback callback = new JwtCallback() {
            @Override
            public void onFailure(Exception e, int code) {
                // A failed request sets can-live and signed to true and upgrade to false rather
                // than keeping earlier values.
                RealNameAuthUtil.setCanLiveSignAgreement(true);
                RealNameAuthUtil.setSignedSignAgreement(true);

                RealNameAuthUtil.setUpgradeForSignAgreement(false);
            }

            @Override
            public void onSuccess(JSONObject jo, int code) {
                JSONObject data = jo.optJSONObject("data");
                // A reply without a data object leaves all three stored flags as they were.
                if (data != null) {
                    // optBoolean gives false for a missing key, so an absent flag clears the
                    // stored value.
                    boolean canLive = data.optBoolean("can_live");
                    boolean signed = data.optBoolean("signed");
                    boolean upgrade = data.optBoolean("upgrade");

                    RealNameAuthUtil.setCanLiveSignAgreement(canLive);
                    RealNameAuthUtil.setSignedSignAgreement(signed);
                    RealNameAuthUtil.setUpgradeForSignAgreement(upgrade);
                }
            }
        };
        executeRequest(callback, new Runnable() {
            @Override
            public void run() {
                // No extra values are sent. The listener is the inherited field that
                // executeRequest also gave to the callback.
                HttpClient.request(ApiUrls.buildApiUrl(ServerUrls.realNameStatePath),
                        new HashMap<String, String>(),
                        new HashMap<String, String>(),
                        callback, listener);
            }
        });
    }

    public void fetchZhimaConfig(final JwtCallback callback) {
        executeRequest(callback, new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.buildApiUrl(ServerUrls.anchorContractPath);
                Map<String, String> params = new HashMap<>();
                // This is the only value any of these requests adds, and it goes in the third
                // argument where the other two methods pass an empty map.
                params.put("platform", "mobile");
                HttpClient.request(url,
                        new HashMap<String, String>(),
                        params,
                        callback, listener);
            }
        });
    }

    public void fetchUpgradeState(final JwtCallback callback) {
        executeRequest(callback, new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.buildApiUrl(ServerUrls.signAnchorContractPath);
                HttpClient.request(url,
                        new HashMap<String, String>(),
                        new HashMap<String, String>(),
                        callback, listener);
            }
        });
    }

    private void executeRequest(JwtCallback callback, Runnable request) {
        this.setCallback(callback);
        // The listener is attached before scheduling, so the callback already has it when the
        // request runs.
        callback.setListener(this.listener);

        this.scheduleRetry(request);
    }
}
