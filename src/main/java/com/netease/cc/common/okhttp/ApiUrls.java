/*
 * Turns relative paths into full URLs for the web, API, front-end and image hosts, and checks
 * whether a JSON response counts as success. Each builder returns absolute URLs unchanged.
 * Otherwise it uses a base URL from ServerUrls when one is set, and falls back to a debug or
 * release host chosen by ServerUrls.debugMode.
 */
package com.netease.cc.common.okhttp;

import android.text.TextUtils;

import com.netease.ccrecordlive.constants.ServerUrls;

import org.json.JSONObject;

public class ApiUrls {
    public static String successCode = "SUC";

    public static boolean isSuccess(JSONObject response, int statusCode) {
        // Success needs HTTP 200 and a "code" field equal to successCode ("SUC"); response must be
        // non-null.
        return  statusCode == 200 && successCode.equals(response.optString("code"));
    }

    public static String buildWebUrl(String url) {
        // A path such as "/user/1" gets a prefix, while anything starting with "http" is returned
        // unchanged.
        if (!isRelative(url)) return url;
        if (hasBaseUrl()) return ServerUrls.getBaseUrl() + url;
        if (ServerUrls.debugMode) {
            return "https://dev.live.example" + url;
        } else {
            return "https://live.example" + url;
        }
    }

    public static String buildApiUrl(String url) {
        if (!isRelative(url)) return url;
        if (hasBaseUrl()) return ServerUrls.getBaseUrl() + url;
        if (ServerUrls.debugMode) {
            return "https://api.dev.live.example" + url;
        } else {
            return "https://api.live.example" + url;
        }
    }

    public static String buildFeUrl(String url) {
        if (!isRelative(url)) return url;
        if (hasBaseUrl()) return ServerUrls.getBaseUrl() + url;
        if (ServerUrls.debugMode) {
            return "https://fe.dev.live.example" + url;
        } else {
            // In release mode front-end paths use the same host as buildWebUrl.
            return "https://live.example" + url;
        }
    }

    public static String buildImageUrl(String url) {
        if (!isRelative(url)) return url;
        if (hasBaseUrl()) return ServerUrls.getBaseUrl() + url;
        if (ServerUrls.debugMode) {
            return "https://i.dev.live.example" + url;
        } else {
            return "https://i.live.example" + url;
        }
    }

    /**
     * A base URL set through ServerUrls.setBaseUrl serves every kind of path in place of the hosts.
     */
    private static boolean hasBaseUrl() {
        return !TextUtils.isEmpty(ServerUrls.getBaseUrl());
    }

    private static boolean isRelative(String url) {
        // Null and empty inputs count as relative, so they get a prefix too.
        return TextUtils.isEmpty(url) || !url.startsWith("http");
    }


}
