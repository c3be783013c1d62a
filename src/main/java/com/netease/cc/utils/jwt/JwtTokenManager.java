/*
 * Fetches a JWT in two steps and publishes it in the static jwt field. setListener resets the
 * retry budget and starts the chain. A TCP request yields a user token, which is signed with a
 * timestamp and posted with uid, eid and timestamp to the JWT service. The returned "jwt" is
 * stored and passed to onTokenReady. Every failing step draws on one shared budget of three
 * retries. Most failures restart from the user token, but INVALID_TIMESTAMP repeats only the
 * service call using the server's time. Once the budget is spent, onTokenError receives the
 * message.
 */
package com.netease.cc.utils.jwt;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.HashUtils;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JwtTokenManager {
    /**
     * Static and public, so one value is shared by every instance and is read directly by
     * JwtRequestBuilder. A null or empty value makes buildRequest start a new fetch.
     */
    public static String jwt;
    private TokenListener listener;
    private String serverTime;
    private int retryCount;
    private String userToken;
    /**
     * Prevents a second TCP request while one is outstanding. It is cleared on the matching
     * response or on timeout.
     */
    private boolean userTokenRequesting = false;

    public void setListener(TokenListener listener) {
        this.listener = listener;
        // The three retries are shared by both steps, so one setListener call allows the first
        // attempt plus three retries in any mix. The fourth failure is reported.
        retryCount = 3;
        requestUserToken();
    }

    /**
     * After clearing, the next buildRequest call finds no token and starts a fresh fetch.
     */
    public static void clearJwt() {
        jwt = null;
    }

    // Asks the TCP service (service 3, command 28) for a user token.
    private void requestUserToken() {
        // If a request is already in flight, the call returns without sending, and the pending
        // response continues the chain.
        if (!userTokenRequesting) {
            userTokenRequesting = true;
            TcpHelper.getInstance().send("TAG_JWT", (short) 3, (short) 28, new JsonData(), true, new TcpResponseHandler() {
                @Override
                public void onResponse(String uniqueTag, short serviceId, short commandId, JsonData data) {
                    if ("TAG_JWT".equals(uniqueTag)) {
                        Log.info("TAG_JWT", "requestUserToken > response received", false);
                        // A response that arrives after a timeout has cleared the flag is dropped,
                        // so the chain cannot continue twice.
                        if (JwtTokenManager.this.userTokenRequesting) {
                            JwtTokenManager.this.userTokenRequesting = false;
                            JwtTokenManager.this.handleUserTokenResponse(data.mJsonData);
                        }
                    }
                }

                @Override
                public void onTimeout(String uniqueTag, short serviceId, short commandId) {
                    if ("TAG_JWT".equals(uniqueTag)) {
                        Log.e("TAG_JWT", "requestUserToken > request user token timeout", true);
                        JwtTokenManager.this.userTokenRequesting = false;
                        // A timeout reports the error at once without spending a retry.
                        JwtTokenManager.this.notifyTokenError("requestUserToken > request user token timeout");
                    }
                }
            });
        }
    }

    private void handleUserTokenResponse(JSONObject raw) {
        if (raw == null) {
            Log.e("TAG_JWT", "onRecvUserToken > raw is null", true);
            if (!retry(RetryStep.USER_TOKEN)) {
                notifyTokenError("onRecvUserToken > raw is null");
            }
            return;
        }
        // Any result other than 0 is a failure, including a missing "result" key, which defaults
        // to -1.
        if (raw.optInt("result", -1) != 0) {
            String message = String.format("onRecvUserToken > failed to get user token > %s", raw.optString("reason", ""));
            Log.e("TAG_JWT", message, true);
            if (!retry(RetryStep.USER_TOKEN)) {
                notifyTokenError(message);
            }
            return;
        }
        JSONObject data = raw.optJSONObject("data");
        if (data == null) {
            Log.e("TAG_JWT", "onRecvUserToken > data is null", true);
            if (!retry(RetryStep.USER_TOKEN)) {
                notifyTokenError("onRecvUserToken > data is null");
            }
            return;
        }
        // optString gives an empty string for a missing key, so the empty check below covers both
        // an absent and an empty token.
        userToken = data.optString("token");
        if (StringUtils.isEmpty(userToken)) {
            Log.e("TAG_JWT", "onRecvUserToken > user token is null", true);
            if (!retry(RetryStep.USER_TOKEN)) {
                notifyTokenError("onRecvUserToken > user token is null");
            }
            return;
        }
        // Passing true makes the signature use the device clock rather than any stored server
        // time.
        requestJwtService(true);
    }

    private void requestJwtService(boolean isFirstRequest) {
        // userToken is set only by a successful user-token response, so this guards against
        // reaching this point without one.
        if (userToken == null) {
            Log.e("TAG_JWT", "requestJwtService > user token is null", true);
            if (!retry(RetryStep.USER_TOKEN)) {
                notifyTokenError("requestJwtService > user token is null");
            }
            return;
        }
        String time = currentTimestamp();
        // Only a retry after INVALID_TIMESTAMP uses the server's time. For example, with device
        // time 1000 and server time 990, the retry signs and sends 990.
        if (!isFirstRequest && StringUtils.isNotEmpty(serverTime)) {
            time = serverTime;
        }
        // With time "990" and token "abc", the MD5 input is "JWT_ANDROID_990_abc".
        String salt = buildSignature(userToken, time);
        if (StringUtils.isEmpty(salt)) {
            Log.e("TAG_JWT", "requestJwtService > md5 signature error", true);
            if (!retry(RetryStep.USER_TOKEN)) {
                notifyTokenError("requestJwtService > md5 signature error");
            }
            return;
        }
        // The MD5 goes in the header map as Authentication. uid and eid go in the params, with
        // blank values sent as an empty string.
        Map<String, String> head = new HashMap<>();
        head.put("Authentication", salt);
        Map<String, String> params = new HashMap<>();
        params.put("appid", "JWT_ANDROID");
        params.put("uid", StringUtils.isBlank(UInfoController.getInstance().uid) ? "" : UInfoController.getInstance().uid);
        params.put("eid", StringUtils.isBlank(UInfoController.getInstance().eid) ? "" : UInfoController.getInstance().eid);
        params.put("timestamp", time);
        HttpRequestUtil.requestPostWithParams(ServerUrls.jwtUrl, head, params, new HttpCallback() {
            @Override
            public void onResponse(Object o, int i) {
                handleResponseBody((String) o, i);
            }

            public void handleResponseBody(String body, int i) {
                try {
                    JSONObject data = new JSONObject(body).optJSONObject("data");
                    if (data == null) {
                        Log.e("TAG_JWT", "requestJwtService > data is null", true);
                        if (!JwtTokenManager.this.retry(RetryStep.USER_TOKEN)) {
                            JwtTokenManager.this.notifyTokenError("requestJwtService > data is null");
                        }
                        return;
                    }
                    // The static field is written before the empty check, so a response without
                    // "jwt" leaves it empty rather than keeping the previous token.
                    JwtTokenManager.jwt = data.optString("jwt");
                    if (StringUtils.isEmpty(JwtTokenManager.jwt)) {
                        Log.e("TAG_JWT", "requestJwtService > jwt is null", true);
                        if (!JwtTokenManager.this.retry(RetryStep.USER_TOKEN)) {
                            JwtTokenManager.this.notifyTokenError("requestJwtService > jwt is null");
                        }
                        return;
                    }
                    JwtTokenManager.this.notifyJwtReady(JwtTokenManager.jwt);
                } catch (JSONException e) {
                    Log.printStackTrace("TAG_JWT", e, true);
                    if (!JwtTokenManager.this.retry(RetryStep.USER_TOKEN)) {
                        JwtTokenManager.this.notifyTokenError("requestJwtService > invalid response body");
                    }
                }
            }

            @Override
            public void onError(Exception e, int i) {
                // Only an INVALID_TIMESTAMP body retries the JWT call itself, using the server
                // time just stored. Every other HTTP failure goes back to fetching a new user
                // token.
                if (JwtTokenManager.this.isInvalidTimestamp(e)) {
                    Log.e("TAG_JWT", "requestJwtService > INVALID_TIMESTAMP", true);
                    if (!JwtTokenManager.this.retry(RetryStep.JWT_SERVICE)) {
                        JwtTokenManager.this.notifyTokenError("requestJwtService > INVALID_TIMESTAMP");
                    }
                } else {
                    String message = String.format(Locale.getDefault(), "requestJwtService > failed to request jwt token > %d", i);
                    Log.e("TAG_JWT", message, true);
                    if (!JwtTokenManager.this.retry(RetryStep.USER_TOKEN)) {
                        JwtTokenManager.this.notifyTokenError(message);
                    }
                    Log.printStackTrace("TAG_JWT", e, true);
                }
            }
        });
    }

    private boolean isInvalidTimestamp(Exception e) {
        // Returns true only for an HttpException whose JSON body has code INVALID_TIMESTAMP. As a
        // side effect it stores the body's "time" in serverTime for requestJwtService(false). A
        // body that fails to parse counts as not a timestamp error.
        if (e == null || !(e instanceof HttpException)) {
            return false;
        }
        String body = ((HttpException) e).body();
        if (StringUtils.isNotEmpty(body)) {
            try {
                JSONObject bodyObj = new JSONObject(body);
                if ("INVALID_TIMESTAMP".equals(bodyObj.optString("code"))) {
                    serverTime = bodyObj.optString("time");
                    return true;
                }
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    public static boolean isClaimExpired(Exception e) {
        // Only an HttpException body is inspected, and a plain substring match on
        // JWT_CLAIM_EXPIRED decides the result.
        return e != null && (e instanceof HttpException) && isClaimExpiredBody(((HttpException) e).body());
    }

    public static boolean isClaimExpiredBody(String body) {
        if (StringUtils.isNotEmpty(body)) {
            try {
                return body.contains("JWT_CLAIM_EXPIRED");
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    private String buildSignature(String userToken, String timestamp) {
        String toSign = String.format(Locale.getDefault(), "%s_%s_%s", "JWT_ANDROID", timestamp, userToken);
        return HashUtils.md5(toSign);
    }

    private String currentTimestamp() {
        // Whole seconds since the epoch as a decimal string; for example, 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private boolean retry(RetryStep step) {
        // Returns false once the budget is spent, so the caller reports the error instead. A true
        // result means the new attempt has already started.
        if (retryCount <= 0) {
            return false;
        }
        retryCount--;
        switch (step) {
            case USER_TOKEN: {
                requestUserToken();
                break;
            }
            case JWT_SERVICE: {
                requestJwtService(false);
                break;
            }
        }
        return true;
    }

    private void notifyTokenError(String message) {
        if (listener != null) {
            listener.onTokenError(message);
        }
    }

    private void notifyJwtReady(String jwt) {
        if (listener != null) {
            listener.onTokenReady(jwt);
        }
    }

    private enum RetryStep {
        USER_TOKEN,
        JWT_SERVICE
    }

    public interface TokenListener {
        void onTokenError(String msg);

        void onTokenReady(String jwt);
    }
}
