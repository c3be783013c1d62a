/*
 * Holds the streamer's account, room and stream settings as public fields with defaults, for the
 * live engine to send. setExtra merges a JSON object into the fields key by key, and toJson writes
 * them back out under the same keys, so a setExtra followed by toJson keeps every value it reads.
 */
package com.netease.cc.newlive.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播信息，来自 CCLiveEngine.setUserInfo 的 JSON，作为 vlink 的 "userinfo" 发出。
 */
public class UserInfo {
    public int ccid = 0;
    public int uid = 0;
    public String token = "";
    public int context = 0;
    public int roomId = 0;
    public int channelId = 0;
    public int transformerId = 0;
    public int gameType = 0;
    public int record = 0;
    /**
     * -1 is the value kept and sent when no "capture_type" was ever given.
     */
    public int captureType = -1;
    public String liveType = "";
    public String sid = "";
    public String deviceName = "";
    public String title = "";
    public String src = "unknown";
    public String clientType = "";
    public int enableUdpStream = 0;
    /**
     * setExtra never reads this; toJson sends whatever value it was given directly.
     */
    public int networkType = 0;
    public int speedTestType = 0;

    public void setExtra(JSONObject o) {
        if (o == null) {
            return;
        }
        // Each current value is passed as the default, so keys missing from o leave their fields
        // as they were, and later calls only override what they carry.
        ccid = o.optInt("ccid", ccid);
        uid = o.optInt("uid", uid);
        // The token is stored under the key "eid" and is replaced only when that key exists,
        // mirroring the optX defaults below.
        token = o.has("eid") ? o.optString("eid") : token;
        context = o.optInt("context", context);
        roomId = o.optInt("roomid", roomId);
        channelId = o.optInt("channelid", channelId);
        transformerId = o.optInt("transformerid", transformerId);
        gameType = o.optInt("gametype", gameType);
        record = o.optInt("record", record);
        captureType = o.optInt("capture_type", captureType);
        liveType = o.optString("livetype", liveType);
        sid = o.optString("sid", sid);
        deviceName = o.optString("devicename", deviceName);
        title = o.optString("title", title);
        src = o.optString("src", src);
        clientType = o.optString("client_type", clientType);
        enableUdpStream = o.optInt("enable_udp_stream", enableUdpStream);
    }

    /**
     * A fresh object each call, with the same keys setExtra reads plus "network_type".
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("ccid", ccid);
            o.put("uid", uid);
            o.put("eid", token);
            o.put("context", context);
            o.put("roomid", roomId);
            o.put("channelid", channelId);
            o.put("transformerid", transformerId);
            o.put("gametype", gameType);
            o.put("record", record);
            o.put("capture_type", captureType);
            o.put("livetype", liveType);
            o.put("sid", sid);
            o.put("devicename", deviceName);
            o.put("title", title);
            o.put("src", src);
            o.put("client_type", clientType);
            o.put("enable_udp_stream", enableUdpStream);
            o.put("network_type", networkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
