/*
 * Describes one anchor in a list, with int flags read through boolean helpers and a follow state
 * that the screen can change.
 */
package com.netease.ccrecordlive.activity.choose.model;

import android.text.TextUtils;

import com.netease.cc.utils.JsonModel;

public class AnchorItem extends JsonModel {

    public int roomid;
    public int uid;
    /**
     * 是否在直播 1是，0否
     */
    public int live = 1;
    /**
     * 是否认证
     */
    public int is_auth;

    public String purl;
    public String cover;
    /**
     * 标题
     */
    public String title;
    public String nickname;
    public int channelid;
    public int ptype;
    public int ccid;
    public int panorama;

    public String cuteid_highlight;
    public String nickname_highlight;

    public String livetype;

    /**
     * 是否已关注
     */
    public int following = 0;

    /**
     * Only the value 1 counts as live; 0 or any other number gives false.
     */
    public boolean live() {
        return live == 1;
    }

    /**
     * 是否需要展示主播认证
     */
    public boolean isAuth() {
        return is_auth == 1;
    }

    public boolean panorama(){
        return panorama == 1;
    }

    public boolean follow() {
        return following == 1;
    }

    /**
     * Writes 1 or 0, so follow() reads back the same boolean that was set here.
     */
    public void setFollow(boolean follow) {
        this.following = follow ? 1 : 0;
    }

    /**
     * True only when livetype is exactly "mobile"; null, empty or any other text gives false.
     */
    public boolean isMlive() {
        return !TextUtils.isEmpty(livetype) && "mobile".equals(livetype);
    }

}
