/*
 * Describes one face entry read from JSON through the Gson names on its fields: its ID, its text,
 * and four image URLs in small and big, static and animated forms. facePackName is the only field
 * without a SerializedName annotation.
 */
package com.netease.ccrecordlive.activity.living.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

/**
 * 【混播玩法】混播场景下主播房间聊天信息中的表情信息配置数据
 * 混播表情配置分为两层，首层保存表情包配置ID：facePackName，内层保存每个表情具体名字：faceName以及资源链接
 */
public class BusinessFaceConfigModel extends JsonModel {
    @SerializedName("id")       public int    faceId;    // 表情id
    @SerializedName("text")     public String faceName;  // 表情名称
    @SerializedName("png_small")public String pngSmall;  // 静态小图
    @SerializedName("gif_small")public String gifSmall;  // 动态小图
    @SerializedName("png_big")  public String pngBig;    // 静态大图
    @SerializedName("gif_big")  public String gifBig;    // 动态大图
    // 存储额外的表情包包ID，用来标识表情所在的表情包
    public String facePackName;
}
