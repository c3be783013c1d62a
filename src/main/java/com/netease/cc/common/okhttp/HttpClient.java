package com.netease.cc.common.okhttp;

import com.netease.cc.common.okhttp.builder.FormRequestBuilder;
import com.netease.cc.common.okhttp.builder.RequestBuilder;
import com.netease.cc.common.okhttp.callback.HttpRequestConfig;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.cc.common.okhttp.utils.UserAgentInterceptor;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.cc.utils.jwt.JwtTokenManager;
import com.netease.ccrecordlive.application.AppContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry of the HTTP layer: each call returns a new builder; build() gives the HttpCall that runs
 * it. All calls share one OkHttpClient, which adds the app's User-Agent, uid and clienttype
 * headers.
 */
public class HttpClient {

    private static volatile OkHttpClient okHttpClient;

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (HttpClient.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .addInterceptor(new UserAgentInterceptor(AppContext.getInstance()))
                            .build();
                }
            }
        }
        return okHttpClient;
    }

    /** GET when no params are added, form POST otherwise. */
    public static RequestBuilder getInstance() {
        return new FormRequestBuilder();
    }

    /** Form POST. */
    public static FormRequestBuilder post() {
        return new FormRequestBuilder(FormRequestBuilder.POST);
    }

    /** Form POST. */
    public static FormRequestBuilder postForm() {
        return new FormRequestBuilder(FormRequestBuilder.POST);
    }

    /** POST of json(...) with the given mediaType. */
    public static FormRequestBuilder postString() {
        return new FormRequestBuilder(FormRequestBuilder.POST);
    }

    /** POST of a file as the body. */
    public static FormRequestBuilder postFile() {
        return new FormRequestBuilder(FormRequestBuilder.POST);
    }

    /** PUT of a file as the body. */
    public static FormRequestBuilder putFile() {
        return new FormRequestBuilder(FormRequestBuilder.PUT);
    }

    /** GET with query params. */
    public static RequestBuilder get() {
        return new RequestBuilder();
    }

    /** GET with query params. */
    public static RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    /** GET with query params. */
    public static RequestBuilder request() {
        return new RequestBuilder();
    }

    /** Form POST with headers, started at once. */
    public static HttpCall post(String url, Map<String, String> headers, Map<String, String> params,
                                HttpRequestConfig callback) {
        HttpCall call = post().url(url).headers(headers).params(params).build();
        call.enqueue(callback);
        return call;
    }

    public static HttpCall postWithHeaders(String url, Map<String, String> headers, Map<String, String> params,
                                           HttpRequestConfig callback) {
        return post(url, headers, params, callback);
    }

    /**
     * A request to a JWT-guarded service. Without a token it starts fetching one, whose listener
     * sends the request again once the token is ready, and returns null; with one it form-posts
     * params with the token in the Authentication header.
     */
    public static HttpCall request(String url, Map<String, String> headers, Map<String, String> params,
                                   JwtCallback callback, JwtTokenManager.TokenListener listener) {
        if (StringUtils.isEmpty(JwtTokenManager.jwt)) {
            new JwtTokenManager().setListener(listener);
            return null;
        }
        Map<String, String> jwtHeaders = new HashMap<>();
        if (headers != null) {
            jwtHeaders.putAll(headers);
        }
        jwtHeaders.put("Authentication", JwtTokenManager.jwt);
        return post(url, jwtHeaders, params, callback);
    }
}
