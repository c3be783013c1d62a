/*
 * Describes one channel, and Gson maps the "ch_name", "has_pass", "is_live" and "subid" keys onto
 * its fields.
 */
package com.netease.ccrecordlive.activity.choose.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

public class ChannelItem extends JsonModel {

    public int number;

    @SerializedName("ch_name")
    public String chname;
    /**
     * 是否有口令
     */
    @SerializedName("has_pass")
    public int haspass = 0;

    /**
     * Has no SerializedName and defaults to false.
     */
    public boolean hasPriv = false;


    /**
     * Only 1 counts as having a password, and the default 0 gives false.
     */
    public boolean hasPass() {
        return haspass == 1;
    }

    /**
     * 是否在直播
     */
    @SerializedName("is_live")
    public int live;

    /**
     * 二级频道id
     */
    @SerializedName("subid")
    public int subid;

    /**
     * Only 1 counts as live; any other value gives false.
     */
    public boolean isLive() {
        return live == 1;
    }


}
