/*
 * Parses one ranking entry from JSON and converts it into a UserListItemModel for the shared user
 * list. Role and level fields default to -1 when their keys are missing, which lets hasRole tell
 * an absent role from a present one.
 */
package com.netease.ccrecordlive.activity.living.model.rank;

import com.netease.cc.utils.StringUtils;

import org.json.JSONObject;

public class RankItemModel {
    public int stealth;
    public String uid;
    public int vip;
    public int wealthLevel;
    public int protector;
    public int role;
    public String nickName;
    public String exp;
    public int ptype;
    /**
     * Stays "-1" when parsing is skipped or the key is absent, the same as UserListItemModel's
     * default eid.
     */
    public String eid = "-1";

    public String purl;
    public void parseFromJson(JSONObject object){
        if (null == object) {
            return;
        }
        this.role = object.optInt("role",-1);
        this.vip = object.optInt("v_lv",-1);
        this.protector = object.optInt("p_lv",-1);
        this.wealthLevel = object.optInt("w_lv",-1);
        this.ptype  = object.optInt("ptype");
        this.nickName = object.optString("nickname");
        this.uid = object.optString("uid");
        this.exp = object.optString ("exp");
        this.eid = object.optString("eid", "-1");
        this.purl = object.optString("purl");
        this.stealth = object.optInt("stealth");
    }

    /**
     * 对role等级做一次转换, 540转为590.
     */
    public int getRole() {
        if (this.role == 540) {
            return 590;
        }
        return role;
    }

    public boolean hasRole() {
        return this.role != -1;
    }

    public UserListItemModel getUserListItemModel() {
        UserListItemModel bean = new UserListItemModel();
        bean.uid = StringUtils.toInt(uid);
        // Copies the raw role, so 540 stays 540 here; getRole's mapping is not applied, and
        // getWeight maps it later when ranking.
        bean.role = role;
        bean.nickname = this.nickName;
        bean.ptype = ptype;
        bean.purl = purl;
        bean.wealthLevel = wealthLevel;
        bean.noble = vip;
        bean.guard = protector;
        bean.eid = eid;
        bean.isStealth = isStealth();
        return bean;
    }

    public boolean isStealth() {
        // Only a stealth value of exactly 1 counts; 0, a missing key or any other number do not.
        if (this.stealth == 1) {
            return true;
        } else {
            return false;
        }
    }
}
