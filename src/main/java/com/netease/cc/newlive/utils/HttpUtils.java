/*
 * Keeps one shared OkHttpClient, built by Init and cleared by Release, and posts image files
 * through it as multipart forms. uploadImage returns false before Init and after Release. Each
 * upload URL first passes through resolve, which can take its scheme, host and port from a system
 * property.
 */
package com.netease.cc.newlive.utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 引擎的 HTTP 请求（封面上传）。
 */
public class HttpUtils {
    private static final String TAG = "[HttpUtils]";
    /**
     * Setting (system property) naming the server that takes the engine's uploads, as
     * scheme://host:port; when set it replaces the scheme, host and port of each upload URL.
     */
    public static final String BASE_URL_PROPERTY = "newlive.http.base.url";
    private static OkHttpClient client = null;

    public static synchronized void Init() {
        // Repeated Init calls keep the existing client.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
    }

    public static synchronized void Release() {
        client = null;
    }

    /**
     * The URL is returned unchanged when the property is unset or unparseable, or when the URL
     * itself does not parse. Otherwise the path and query stay, and only the scheme, host and port
     * come from the property.
     */
    private static String resolve(String url) {
        HttpUrl base = HttpUrl.parse(System.getProperty(BASE_URL_PROPERTY, ""));
        HttpUrl target = HttpUrl.parse(url);
        if (base == null || target == null) {
            return url;
        }
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    /**
     * multipart 上传：auth = "token-uid"，file = JPEG 图片。在调用线程同步执行。
     */
    public static boolean uploadImage(String url, File img, int uid, String token) {
        // The field is read once into a local, so a concurrent Release cannot null it between the
        // check and the call.
        OkHttpClient c = client;
        if (c == null || img == null || !img.exists()) {
            return false;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("auth", token + "-" + uid)
                .addFormDataPart("file", img.getName(), RequestBody.create(MediaType.parse("image/jpeg"), img))
                .build();
        Request request = new Request.Builder().url(resolve(url)).post(body).build();
        // try-with-resources closes the response; any exception, including network failure,
        // returns false.
        try (Response response = c.newCall(request).execute()) {
            // The log shows the URL as passed in, not the resolved one.
            Logger.info(TAG, "upload image " + url + " ret " + response.code());
            return response.isSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "upload image fail " + e.toString());
            return false;
        }
    }
}
