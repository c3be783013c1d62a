package com.netease.cc.common.okhttp.callback;

import okhttp3.Response;

/**
 * The result is the response body as a String.
 */
public abstract class HttpCallback<T> extends HttpRequestConfig<T> {

    @Override
    @SuppressWarnings("unchecked")
    public T parseNetworkResponse(Response response, int id) throws Exception {
        return (T) response.body().string();
    }
}
