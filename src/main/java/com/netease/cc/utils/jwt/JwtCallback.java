/*
 * Wraps an HTTP callback so that an expired JWT claim starts a fresh token fetch instead of
 * reaching the subclass. A response or error that reports the expired claim hands the stored
 * TokenListener to a new JwtTokenManager. Every other result goes to onSuccess or onFailure.
 * setListener must be called before the request runs, or the fetch has nobody to notify.
 */
package com.netease.cc.utils.jwt;

import com.netease.cc.common.okhttp.callback.BaseHttpCallback;

import org.json.JSONObject;

public abstract class JwtCallback extends BaseHttpCallback{

    private JwtTokenManager.TokenListener listener;

    public void setListener(JwtTokenManager.TokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Object o, int i) {
        // The response object is cast to JSONObject, so this callback suits only requests whose
        // body is parsed as JSON.
        handleJsonResponse((JSONObject) o, i);
    }

    @Override
    public void onError(Exception e, int i) {
        if (JwtTokenManager.isClaimExpired(e)) {
            new JwtTokenManager().setListener(listener);
        } else if (!isClosedStreamError(e, i)) {
            onFailure(e, i);
        }
    }

    public void handleJsonResponse(JSONObject jsonObject, int i) {
        if (JwtTokenManager.isClaimExpiredBody(jsonObject.toString())) {
            new JwtTokenManager().setListener(listener);
        } else {
            onSuccess(jsonObject, i);
        }
    }

    private boolean isClosedStreamError(Exception e, int i) {
        if (e == null) {
            return false;
        }
        String message = e.getMessage();
        return i == -1 && message != null && message.contains("IllegalStateException") && message.contains("closed");
    }

    public abstract void onFailure(Exception e, int i);

    public abstract void onSuccess(JSONObject jsonObject, int i);
}
