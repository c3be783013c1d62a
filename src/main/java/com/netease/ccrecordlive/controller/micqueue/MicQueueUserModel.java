/*
 * Holds one queue entry filled by parseFromJson, plus two client-side flags, isSpeaking and
 * hasCared, that parsing never sets. equals compares all thirteen parsed fields, strings
 * null-safely, and ignores those two flags. toString prints a short subset for logs.
 */
package com.netease.ccrecordlive.controller.micqueue;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 连麦麦序单个item包含的成员
 */

public class MicQueueUserModel implements Serializable {

    public String ccId;
    public String uid;
    public String nick;
    public int interval;
    public String sign;
    public String evtid;
    public String eid;
    public int pType;
    /**
     * role, p_lv and v_lv_new start at -1, matching parseFromJson's fallback. pType starts at 0
     * until it is parsed.
     */
    public int role = -1;
    public String pUrl;
    public int p_lv = -1;
    public int v_lv_new = -1;
    public boolean hasCared = false;

    public boolean isSpeaking = false;
    public boolean isStealth = false;

    public void parseFromJson(JSONObject user) {
        // A null object leaves every field untouched. Otherwise each parsed field is overwritten:
        // missing string keys become an empty string through org.json optString, and a missing
        // interval becomes 0. ptype, role, p_lv and v_lv_new fall back to -1, and stealth counts
        // only when it equals 1.
        if (user == null) {
            return;
        }
        this.ccId = user.optString("ccid");
        this.uid = user.optString("uid");
        this.nick = user.optString("nick");
        this.interval = user.optInt("interval");
        this.sign = user.optString("sign");
        this.evtid = user.optString("evtid");
        this.eid = user.optString("eid");
        this.pType = user.optInt("ptype", -1);
        this.role = user.optInt("role", -1);
        this.p_lv = user.optInt("p_lv", -1);
        this.v_lv_new = user.optInt("v_lv_new", -1);
        this.pUrl = user.optString("purl");
        this.isStealth = user.optInt("stealth") == 1;
    }

    /**
     * Null-safe string comparison: two nulls are equal, and a null and a non-null are not.
     */
    private boolean isPropertyEquals(String s1, String s2) {
        if (s1 != null) {
            return s1.equals(s2);
        } else {
            return s2 == null;
        }
    }

    /*
     * 比较两个麦序内容，如果完全相等返回true,否则返回false
     *
     * */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof MicQueueUserModel)) {
            return false;
        }
        MicQueueUserModel oItem = (MicQueueUserModel) o;
        // The && chain stops comparing at the first field that differs.
        boolean isEqual = true;
        isEqual = isEqual && isPropertyEquals(this.ccId, oItem.ccId);
        isEqual = isEqual && isPropertyEquals(this.uid, oItem.uid);
        isEqual = isEqual && isPropertyEquals(this.nick, oItem.nick);
        isEqual = isEqual && this.interval == oItem.interval;
        isEqual = isEqual && isPropertyEquals(this.sign, oItem.sign);
        isEqual = isEqual && isPropertyEquals(this.evtid, oItem.evtid);
        isEqual = isEqual && isPropertyEquals(this.eid, oItem.eid);
        isEqual = isEqual && this.pType == oItem.pType;
        isEqual = isEqual && isPropertyEquals(this.pUrl, oItem.pUrl);
        isEqual = isEqual && this.role == oItem.role;
        isEqual = isEqual && this.p_lv == oItem.p_lv;
        isEqual = isEqual && this.v_lv_new == oItem.v_lv_new;
        isEqual = isEqual && this.isStealth == oItem.isStealth;
        return isEqual;
    }

    @Override
    public String toString() {
        return "MicQueueUserModel uid:" + uid +
                ", ccid:" + ccId +
                ", eid:" + eid +
                ", evtid:" + evtid +
                ", interval:" + interval +
                ", isSpeaking:" + isSpeaking +
                ", hasCared:" + hasCared;
    }

}
