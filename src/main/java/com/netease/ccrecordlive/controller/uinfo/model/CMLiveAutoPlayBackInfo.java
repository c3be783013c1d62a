/*
 * Gson model for a JSON object with two int flags; @SerializedName maps the keys "switch" and
 * "show_switch" onto differently named fields.
 */
package com.netease.ccrecordlive.controller.uinfo.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

public class CMLiveAutoPlayBackInfo extends JsonModel {

    /**
     * 录播开关
     */
    @SerializedName("switch")
    public int switchX;

    /**
     * 是否展示录播开关
     */
    @SerializedName("show_switch")
    public int showSwtich;
}
