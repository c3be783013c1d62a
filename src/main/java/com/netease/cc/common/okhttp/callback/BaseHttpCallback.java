package com.netease.cc.common.okhttp.callback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * The result is the response body read as a JSONObject.
 */
public abstract class BaseHttpCallback<T> extends HttpRequestConfig<T> {

    @Override
    @SuppressWarnings("unchecked")
    public T parseNetworkResponse(Response response, int id) throws Exception {
        return (T) new JSONObject(response.body().string());
    }
}
