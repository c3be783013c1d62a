/*
 * Builds and sends the app's HTTP requests through HttpClient, each method fixing the URL,
 * parameters and headers for one kind of call. Several general helpers pick their dispatch by
 * thread: on the main looper the call goes to enqueue, on any other thread to execute. Most
 * fixed-endpoint methods always enqueue, while requestWithOsType always executes. Methods that
 * return the HttpCall give the caller a handle to the request; results reach the callback or
 * config in every case.
 */
package com.netease.cc.utils;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.callback.HttpRequestConfig;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

public class HttpRequestUtil {

    /**
     * True only when the current thread's looper is the main looper. A thread with no looper gets
     * null and so counts as not main.
     */
    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void uploadClientLog(BaseHttpCallback callback) {
        // Posts the log upload request with product and service names, an expire value and a zip
        // content type. The write, connect and read timeouts are each set to 60000.
        HttpClient.post()
                .url(ServerUrls.S3_STORE_INFO_URL)
                .params("product", "cc_record")
                .params("service", "client_log")
                .params("expire", 21600)
                .params("content_type", "application/zip")
                .build()
                .writeTimeOut(60000L)
                .connTimeOut(60000L)
                .readTimeOut(60000L)
                .enqueue(callback);
    }

    public static HttpCall requestPost(@NonNull String url, @Nullable Map<String, String> params, @Nullable HttpRequestConfig httpRequestConfig) {
        final HttpCall call = HttpClient.post()
                .url(url)
                .params(params)
                .build();
        // On the main thread the call is enqueued; any other thread calls execute with the same
        // config, so one helper serves both kinds of caller.
        if (isMainThread()) {
            call.enqueue(httpRequestConfig);
        } else {
            call.execute(httpRequestConfig);
        }
        return call;
    }

    public static void enqueuePost(@NonNull String url, @Nullable Map<String, String> params, @Nullable HttpRequestConfig httpRequestConfig) {
        final HttpCall call = HttpClient.post()
                .url(url)
                .params(params)
                .build();
        // Unlike requestPost, this always enqueues, whatever the calling thread, and returns
        // nothing.
        call.enqueue(httpRequestConfig);
    }

    public static void requestPostWithParams(@NonNull String url, @Nullable Map<String, String> headers, @Nullable Map<String, String> params, @Nullable HttpRequestConfig httpRequestConfig) {
        final HttpCall call = HttpClient.post().headers(headers)
                .url(url)
                .params(params)
                .build();

        // Like requestPostWithHeaders, but it always enqueues and returns no call.
        call.enqueue(httpRequestConfig);
    }

    public static void requestWithOsType(String url, BaseHttpCallback callback) {
        // An empty URL returns at once without touching the callback, so the caller gets no
        // response at all.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Always dispatched with execute, even on the main thread, unlike the thread-aware
        // helpers.
        HttpClient.post()
                .url(url)
                .params("os_type", "android")
                .build()
                .writeTimeOut(60000L)
                .connTimeOut(60000L)
                .readTimeOut(60000L)
                .execute(callback);
    }

    public static HttpCall requestVersionInfo(BaseHttpCallback callback) {
        // Sends the version code and version name from DeviceUtils, with a fixed "official"
        // channel.
        final HttpCall call = HttpClient.post()
                .url(ServerUrls.VERSION_CHECK_URL)
                .params("version", DeviceUtils.getVersionCode(AppContext.getInstance()))
                .params("channel", "official")
                .params("versionname", DeviceUtils.getVersionName(AppContext.getInstance()))
                .build();
        call.enqueue(callback);
        return call;
    }

    public static HttpCall requestGameTypeConfig(String gameType, BaseHttpCallback callback) {
        final HttpCall call = HttpClient.post()
                .url(ServerUrls.GAME_TYPE_CONFIG_URL)
                .params("gametype", gameType)
                .build();
        call.enqueue(callback);
        return call;
    }

    /** The news of one game type, posted to the news address. */
    public static HttpCall requestGameInfo(String gameType, BaseHttpCallback callback) {
        final HttpCall call = HttpClient.post()
                .url(ServerUrls.newsUrl)
                .params("gametype", gameType)
                .build();
        call.enqueue(callback);
        return call;
    }

    /** A plain GET of the address. */
    public static HttpCall requestGet(String url, BaseHttpCallback callback) {
        final HttpCall call = HttpClient.get()
                .url(url)
                .build();
        call.enqueue(callback);
        return call;
    }

    public static void reportCrash(@NonNull String dbgMsg, boolean fromCrash, final BaseHttpCallback callback) {
        final String url = ServerUrls.REPORT_URL;
        // The debug message travels in the "url" parameter, and type is "crash" or "debug"
        // depending on fromCrash. The uid, device id, model and app version identify the sender.
        final HttpCall call = HttpClient.post()
                .url(url)
                .params("uid", UInfoController.getInstance().uid)
                .params("sn", AppSettings.getDeviceIdType3())
                .params("os_type", "android")
                .params("app", "cc_record")
                .params("app_version", DeviceUtils.getVersionName(AppContext.getInstance()))
                .params("dev_type", DeviceUtils.getModel())
                .params("url", dbgMsg)
                .params("type", fromCrash ? "crash" : "debug")
                .build();
        call.enqueue(callback);

    }


    public static HttpCall requestPostWithHeaders(@NonNull String url, @Nullable Map<String, String> headers, @Nullable Map<String, String> params, @Nullable HttpRequestConfig httpRequestConfig) {
        final HttpCall call = HttpClient.post().headers(headers)
                .url(url)
                .params(params)
                .build();

        if (isMainThread()) {
            call.enqueue(httpRequestConfig);
        } else {
            call.execute(httpRequestConfig);
        }
        return call;
    }

    // 同一个 map 既作为 headers 也作为 params
    public static HttpCall requestPostGson(@NonNull String url, @Nullable Map<String, String> params, @Nullable HttpRequestConfig httpRequestConfig) {
        // Built with postForm rather than post, and dispatched by thread like requestPost.
        final HttpCall call = HttpClient.postForm().url(url).headers(params)
                .params(params)
                .build();
        if (isMainThread()) {
            call.enqueue(httpRequestConfig);
        } else {
            call.execute(httpRequestConfig);
        }
        return call;
    }

    public static HttpCall requestPostJson(@NonNull String url, @Nullable Map<String, String> headers, @Nullable String json, @Nullable HttpRequestConfig httpRequestConfig) {
        // Posts the json string as the body with a JSON UTF-8 media type; headers may be null.
        final HttpCall call = HttpClient.postString()
                .headers(headers)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url(url)
                .json(json)
                .build();
        if (isMainThread()) {
            call.enqueue(httpRequestConfig);
        } else {
            call.execute(httpRequestConfig);
        }
        return call;
    }

    public static String appendCommonParams(String url) {
        // A null URL, or one not starting with "http", comes back unchanged; "https" addresses
        // still pass this check.
        if (null == url || !url.startsWith("http")) {
            return url;
        }

        // m_uid is the logged-in uid, or "0" when no one is logged in or the uid is null.
        String params = String.format(
                "m_from=android&m_uid=%s&m_ver=%s"
                , (LoginManager.getInstance().isLoggedIn() && UInfoController.getInstance().uid != null
                        ? UInfoController.getInstance().uid : "0")
                , DeviceUtils.getVersionCode(AppContext.getInstance()));

        // With no one logged in and version code 100, an address without '?' gains
        // "?m_from=android&m_uid=0&m_ver=100". One that already has a query gains the same text
        // after '&' instead.
        return url + (url.contains("?") ? "&" + params : "?" + params);
    }

    public static HttpCall submitFeedback(String feedbackContent, BaseHttpCallback callback) {
        // The login uid, the feedback text and channel "4" are posted as a form to
        // WORD_FILTER_URL, with dispatch chosen by the calling thread.
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserSettings.getLoginUid());
        params.put("content", feedbackContent);
        params.put("channel", "4");
        final HttpCall call = HttpClient.postForm()
                .url(ServerUrls.WORD_FILTER_URL)
                .params(params)
                .build();
        if (isMainThread()) {
            call.enqueue(callback);
        } else {
            call.execute(callback);
        }
        return call;
    }

    public static void requestUserInfo(BaseHttpCallback callback) {
        // The uid is sent as the decimal string of the current uid read as an int.
        HttpClient.post()
                .url(ServerUrls.LOCK_ROLE_URL)
                .params("uid", String.valueOf(UInfoController.getCurrentUidAsInt()))
                .build().enqueue(callback);
    }


    public static void requestSimpleGet(BaseHttpCallback callback) {
        final String url = ServerUrls.REPLAYKIT_AGREEMENT_URL;
        // Sends a POST with no parameters to REPLAYKIT_AGREEMENT_URL and always enqueues it.
        HttpClient.post().url(url).build().enqueue(callback);
    }

    /**
     * 按分类类型请求
     */
    public static HttpCall requestCateGames(int cateType, BaseHttpCallback callback) {
        final String url = ServerUrls.GAME_KB_URL;
        // Sends the login uid and the category type as parameters.
        final HttpCall call = HttpClient.post()
                .url(url)
                .params("uid", UserSettings.getLoginUid())
                .params("cate_type", cateType)
                .build();
        call.enqueue(callback);
        return call;
    }

    public static HttpCall requestWithCookie(String cookie, @Nullable HttpRequestConfig callback) {
        final String url = ServerUrls.WITHDRAWAL_SEND_AUTHCODE_URL;
        // Sends only a Cookie header, with no parameters.
        final HttpCall call = HttpClient.post().url(url).headers("Cookie", cookie).build();
        call.enqueue(callback);
        return call;
    }

    public static HttpCall requestRechargeOrder(String rmb,
                                                String authCode,
                                                String otpPwd,
                                                String cookie,
                                                BaseHttpCallback callback) {
        String url = ServerUrls.WITHDRAWAL_CREATE_ORDER_URL;
        // The amount, auth code and OTP password go as parameters and the cookie as a header. All
        // are handed to HttpClient.postWithHeaders, whose call is returned.
        Map<String, String> params = new HashMap<>(16);
        params.put("rmb", rmb);
        params.put("authcode", authCode);
        params.put("otppwd", otpPwd);
        Map<String, String> headers = new HashMap<>(16);
        headers.put("Cookie", cookie);
        return HttpClient.postWithHeaders(url, headers, params, callback);
    }
}
