/*
 * Collects the identity, room and device details of a live session through chainable setters, each
 * of which returns this, and serializes them into a JSONObject. getJson maps each field to a fixed
 * key, some of them renamed, and toString prints that JSON. Setters can be called in any order,
 * and fields left unset keep the Java defaults of 0, false or null.
 */
package com.netease.ccrecordlive.activity.living.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveUserInfo {
    public int ccid;
    public int uid;
    public int eid;
    public int context;
    public int roomId;
    public int channelId;
    public int transformerId;
    public int gameType;
    public int record;
    public int captureType;
    public String liveType;
    public String deviceSN;
    public String deviceName;
    public String title;
    public boolean liveProxy;
    public String src;
    public String clientType;

    /**
     * Every setter below assigns one field and returns this, so calls chain, for example new
     * LiveUserInfo().ccid(1).roomId(2).title("t").
     */
    public LiveUserInfo ccid(int ccid) {
        this.ccid = ccid;
        return this;
    }

    public LiveUserInfo uid(int uid) {
        this.uid = uid;
        return this;
    }

    public LiveUserInfo eid(int eid) {
        this.eid = eid;
        return this;
    }

    public LiveUserInfo context(int context) {
        this.context = context;
        return this;
    }

    public LiveUserInfo roomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public LiveUserInfo channelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public LiveUserInfo transformerId(int transformerId) {
        this.transformerId = transformerId;
        return this;
    }

    public LiveUserInfo gameType(int gameType) {
        this.gameType = gameType;
        return this;
    }

    /**
     * The int is stored in the record field and written to JSON under the record key.
     */
    public LiveUserInfo record(int isRecord) {
        this.record = isRecord;
        return this;
    }

    public LiveUserInfo captureType(int captureType) {
        this.captureType = captureType;
        return this;
    }

    public LiveUserInfo liveType(String liveType) {
        this.liveType = liveType;
        return this;
    }

    public LiveUserInfo deviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
        return this;
    }

    public LiveUserInfo deviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public LiveUserInfo title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Written to JSON as enable_udp_stream, 1 for true and 0 for false.
     */
    public LiveUserInfo liveProxy(boolean liveProxy) {
        this.liveProxy = liveProxy;
        return this;
    }

    public LiveUserInfo src(String src) {
        this.src = src;
        return this;
    }

    public LiveUserInfo clientType(String clientType) {
        this.clientType = clientType;
        return this;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = getJson();

        // Returns an empty string instead of null when getJson fails.
        return jsonObject != null ? jsonObject.toString() : "";
    }

    /**
     * Builds a fresh object on each call. Some keys differ from the field names, such as roomId to
     * roomid, captureType to capture_type and deviceSN to sid. With org.json, a null String value
     * removes its key, so unset string fields are left out.
     */
    public JSONObject getJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ccid", ccid);
            jsonObject.put("uid", uid);
            jsonObject.put("eid", eid);
            jsonObject.put("context", context);
            jsonObject.put("roomid", roomId);
            jsonObject.put("channelid", channelId);
            jsonObject.put("transformerid", transformerId);
            jsonObject.put("gametype", gameType);
            jsonObject.put("record", record);
            jsonObject.put("capture_type", captureType);
            jsonObject.put("livetype", liveType);
            jsonObject.put("sid", deviceSN);
            jsonObject.put("devicename", deviceName);
            jsonObject.put("title", title);
            jsonObject.put("src", src);
            jsonObject.put("client_type",clientType);
            jsonObject.put("enable_udp_stream",liveProxy?1:0);

            return jsonObject;
        } catch (JSONException e) {
            // On JSONException the stack trace is printed and null is returned, which toString
            // turns into an empty string.
            e.printStackTrace();
            return null;
        }
    }
}
