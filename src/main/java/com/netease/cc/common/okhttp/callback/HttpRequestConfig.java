package com.netease.cc.common.okhttp.callback;

import okhttp3.Response;

/**
 * Callback of an HttpCall: parseNetworkResponse turns a 2xx response into the result on the
 * network thread, then onResponse(result, http status) or onError(exception, http status or -1)
 * follows; inProgress reports upload progress (percent, bytes per second, total bytes).
 */
public abstract class HttpRequestConfig<T> {

    /** The raw response of the last call, set before parseNetworkResponse runs. */
    protected Response response;

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Exception e, int id);

    public abstract void onResponse(T response, int id);

    public void inProgress(float progress, float netSpeed, long total, int id) {
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
