/*
 * Collects a URL, headers and query params; build() hands the builder to an HttpCall, which calls
 * buildRequest when the call starts to turn them into an OkHttp GET request. Both maps are
 * LinkedHashMaps, so params reach the query string and headers reach the request in insertion
 * order. Putting a key again replaces its value but keeps the key's first position.
 */
package com.netease.cc.common.okhttp.builder;

import com.netease.cc.common.okhttp.request.HttpCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds a GET request: the params go into the query string.
 */
public class RequestBuilder {

    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public RequestBuilder headers(String key, String value) {
        return addHeader(key, value);
    }

    public RequestBuilder headers(Map<String, String> headers) {
        // A null map is ignored. Entries of a non-null map overwrite headers already set under the
        // same key.
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public RequestBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, Object value) {
        // Any object becomes its String.valueOf text, so 5 gives "5"; null stays null instead of
        // becoming the text "null".
        return addParams(key, value == null ? null : String.valueOf(value));
    }

    public RequestBuilder param(String key, String value) {
        return addParams(key, value);
    }

    public Map<String, String> getHeaders() {
        // This is the live map, so changes made through it before the call starts reach the
        // request.
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public HttpCall build() {
        return new HttpCall(this);
    }

    /**
     * The okhttp request this builder describes; called by HttpCall when the call starts.
     */
    public Request buildRequest(HttpCall call) {
        Request.Builder builder = new Request.Builder().url(buildUrl());
        appendHeaders(builder);
        return builder.get().build();
    }

    protected HttpUrl buildUrl() {
        // HttpUrl.get throws IllegalArgumentException for a malformed url. HttpCall builds the
        // request inside its try, so the caller sees this as onError with -1.
        HttpUrl base = HttpUrl.get(url);
        if (params.isEmpty()) {
            return base;
        }
        // Params are appended after any query the url already carries: a url ending in ?a=1 with
        // param b=2 ends in ?a=1&b=2. addQueryParameter encodes each name and value.
        HttpUrl.Builder builder = base.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    protected void appendHeaders(Request.Builder builder) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Entries with a null key or value are left out. header() replaces any earlier value,
            // so each name is sent once.
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }
}
