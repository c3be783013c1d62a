/*
 * Holds one response for the all-categories screen: Gson fills the tab list from "cate_list", the
 * game items from "list" and the int category from "cate_type".
 */
package com.netease.ccrecordlive.activity.choose.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

import java.util.List;

public class AllLiveCategoryModel extends JsonModel {

    @SerializedName("cate_list")
    public List<LiveTabModel> allCatogories;
    @SerializedName("list")
    public List<GameCategoryInfo> allGameItems;

    @SerializedName("cate_type")
    public int category;
}
