/*
 * Describes one live tab, where Gson fills tabId from the "tab_id" key.
 */
package com.netease.ccrecordlive.activity.choose.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

public class LiveTabModel extends JsonModel {
    private static final long serialVersionUID = -1112197531132639659L;
    public String name;
    public String icon;
    //栏目数据的标识
    @SerializedName("tab_id")
    public String tabId;

    /**
     * Unlike tabId, this field has no SerializedName annotation.
     */
    public String tabId2;
    public int type;
    public String url;
    /**
     * These fields start as false, and priority and type start at 0.
     */
    public boolean isAggregate = false;
    public int priority;
    /**
     * 是否是游戏的Tab
     */
    public boolean isGame;

    /**
     * 是否被选中
     */
    public boolean isSelected;
}
