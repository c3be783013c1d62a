/*
 * Adds a parent channel id, a has-sub flag, child channels and a UI expand state on top of
 * ChannelItem.
 */
package com.netease.ccrecordlive.activity.choose.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelGroupItem extends ChannelItem {

    public int cid;

    @SerializedName("has_sub")
    public int hassub;

    /**
     * Only 1 means there are sub-channels; "has_sub" values 0 or 2 both give false.
     */
    public boolean hasSub() {
        return hassub == 1;
    }

    /**
     * 二级频道
     */
    public List<ChannelItem> childs;

    /**
     * Not mapped by a name annotation; holds whether this group is shown opened.
     */
    public boolean isExpanded;
}
