/*
 * Formats stream events as JSON strings and writes them to the engine log under one tag.
 */
package com.netease.cc.newlive.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推流事件与统计的上报（写入引擎日志）。
 */
public class StreamReporter {
    private static final String TAG = "[StreamReport]";

    public static void report(String json) {
        Logger.info(TAG, json);
    }

    public static void report(UserInfo userInfo, String rtmpUrl) {
        JSONObject o = new JSONObject();
        try {
            // A null userInfo reports 0 for both ids.
            o.put("ccid", userInfo != null ? userInfo.ccid : 0);
            o.put("uid", userInfo != null ? userInfo.uid : 0);
            o.put("type", "[new_cc_live]");
            o.put("rtmp_url", rtmpUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        report(o.toString());
    }

    public static void reportEvent(UserInfo userInfo, int code, int arg1, int arg2) {
        // Code 1007 is dropped without any log line.
        if (code == 1007) {
            return;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("ccid", userInfo != null ? userInfo.ccid : 0);
            o.put("code", code);
            o.put("arg1", arg1);
            o.put("arg2", arg2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        report(o.toString());
    }
}
