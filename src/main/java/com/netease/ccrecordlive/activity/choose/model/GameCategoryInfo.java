/*
 * Describes one game category entry from the server, along with its view type for the list. The
 * getters prefer the server's "real" values and fall back to the plain ones. equals and hashCode
 * read the same sixteen fields, so instances work consistently as keys in hash maps and sets.
 */
package com.netease.ccrecordlive.activity.choose.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;

import java.util.Objects;

public class GameCategoryInfo extends JsonModel {

    /**
     * The two values for viewType; new items default to All_CATEGORY, which is 1.
     */
    public static final int MORE_CATEGORY = 0;
    public static final int All_CATEGORY = 1;

    public int viewType = All_CATEGORY;
    public String icon, tab_id;
    public boolean is_aggregate;
    public String cover, gametype, name;
    @SerializedName("h5_url")
    public String h5url = "";
    //真实的gametype
    @SerializedName("real_gametype")
    public String realGameType;
    //真实的游戏名
    @SerializedName("real_gamename")
    public String realName;
    //真实的tabId
    @SerializedName("real_tabid")
    public String realTabId;
    // 全部分类时对应的推荐值（服务器给的值）
    @SerializedName("all_recommend_pos")
    public int allRecommendPos;
    // 在各自分区时的推荐值（服务器给的值）
    @SerializedName("recommend_pos")
    public int recommendPos;
    @SerializedName("is_show_new")
    public int isShowNew;
    @SerializedName("cate_type")
    public String cateType;
    /**
     * Not mapped by a name annotation and defaults to false; it still takes part in equals and
     * hashCode.
     */
    public boolean fromStarRecommend = false;

    /**
     * 优先使用真实的gametype（非空且不为"0"时）
     *
     * @return 游戏分区
     */
    public String getGameType() {
        // Example: with realGameType "0" and gametype "12", "12" is returned. An empty
        // realGameType also falls back to gametype.
        if (StringUtils.isNotEmpty(realGameType) && !"0".equals(realGameType)) {
            return realGameType;
        } else {
            return gametype;
        }
    }

    /**
     * 优先使用真实的游戏名
     *
     * @return 游戏名
     */
    public String getGameName() {
        // Unlike getGameType, there is no "0" check here, so any realName that passes
        // StringUtils.isNotEmpty is returned, whatever its text.
        if (StringUtils.isNotEmpty(realName)) {
            return realName;
        } else {
            return name;
        }
    }

    /**
     * Compares every field, including UI-side ones such as viewType and fromStarRecommend, so the
     * same server item shown in two view types is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameCategoryInfo category = (GameCategoryInfo) o;
        // All strings go through Objects.equals, which accepts null on both sides.
        return viewType == category.viewType
                && is_aggregate == category.is_aggregate
                && allRecommendPos == category.allRecommendPos
                && recommendPos == category.recommendPos
                && isShowNew == category.isShowNew
                && fromStarRecommend == category.fromStarRecommend
                && Objects.equals(icon, category.icon)
                && Objects.equals(tab_id, category.tab_id)
                && Objects.equals(cover, category.cover)
                && Objects.equals(gametype, category.gametype)
                && Objects.equals(name, category.name)
                && Objects.equals(h5url, category.h5url)
                && Objects.equals(realGameType, category.realGameType)
                && Objects.equals(realName, category.realName)
                && Objects.equals(realTabId, category.realTabId)
                && Objects.equals(cateType, category.cateType);
    }

    /**
     * Hashes exactly the fields that equals compares, so objects that are equal always give the
     * same hash.
     */
    @Override
    public int hashCode() {

        return Objects.hash(viewType,
                icon,
                tab_id,
                is_aggregate,
                cover,
                gametype,
                name,
                h5url,
                realGameType,
                realName,
                realTabId,
                allRecommendPos,
                recommendPos,
                isShowNew,
                cateType,
                fromStarRecommend
        );
    }

    /**
     * Lists all sixteen fields, with quotes around the strings.
     */
    @Override
    public String toString() {
        return "GameCategoryInfo{" +
                "viewType=" + viewType +
                ", icon='" + icon + '\'' +
                ", tab_id='" + tab_id + '\'' +
                ", is_aggregate=" + is_aggregate +
                ", cover='" + cover + '\'' +
                ", gametype='" + gametype + '\'' +
                ", name='" + name + '\'' +
                ", h5url='" + h5url + '\'' +
                ", realGameType='" + realGameType + '\'' +
                ", realName='" + realName + '\'' +
                ", realTabId='" + realTabId + '\'' +
                ", allRecommendPos=" + allRecommendPos +
                ", recommendPos=" + recommendPos +
                ", isShowNew=" + isShowNew +
                ", cateType='" + cateType + '\'' +
                ", fromStarRecommend=" + fromStarRecommend +
                '}';
    }
}
