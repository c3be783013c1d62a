/*
 * Holds one anchor's fans badge data as a Serializable model that Gson fills by the SerializedName
 * keys. It covers the badge state, whether the badge is open, level and score progress, names,
 * prices and a nested task-progress object. The int constants name the values used for state and
 * badgeOpen.
 */
package com.netease.ccrecordlive.controller.fans.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FansBadgeInfo implements Serializable {

    /*状态*/
    /**
     * 正在使用
     */
    public static final int STATE_USING = 1;
    /**
     * 审核中
     */
    public static final int STATE_AUDITING = 2;
    /**
     * 审核失败
     */
    public static final int STATE_AUDITING_FAIL = 3;

    /*主播是否开启徽章*/
    public static final int BADGE_NOT_OPEN = 0;
    public static final int BADGE_OPEN = 1;

    /**
     * The key names on these annotations must match the server JSON exactly; renaming a Java field
     * is safe, but changing a key breaks mapping.
     */
    @SerializedName("state")
    public int state;
    @SerializedName("badge_open")
    public int badgeOpen; //主播是否开启徽章
    /*等级*/
    @SerializedName("rank")
    public int rank;
    @SerializedName("score")
    public int score;
    @SerializedName("cur_level")
    public int curLevel;
    @SerializedName("target_level")
    public int targetLevel;

    @SerializedName("fans_num")
    public int fansNum;
    /**
     * The key is spelled "permittion" here, and Gson matches it literally, so it cannot be
     * respelled on this side alone.
     */
    @SerializedName("permittion")
    public int permittion;
    @SerializedName("badgename")
    public String badgename;
    @SerializedName("badgename_apply")
    public String badgenameApply;
    @SerializedName("nick")
    public String nick;
    @SerializedName("purl")
    public String purl;
    @SerializedName("weburl")
    public String weburl;
    @SerializedName("ptype")
    public int ptype;
    @SerializedName("silver_cost")
    public int silverCost;
    @SerializedName("join_price")
    public int joinPrice;
    @SerializedName("default_join_price")
    public int defaultJoinPrice;
    @SerializedName("auto_create")
    public int autoCreate;
    @SerializedName("certificate_anchor")
    public int certificateAnchor;
    @SerializedName("anchor_uid")
    public int anchorUid;
    /**
     * Null when the JSON has no task_info object, so readers must check it before use.
     */
    @SerializedName("task_info")
    public TaskInfoBean taskInfo;

    /**
     * Is Serializable as well, because the outer object is serialized with this field included.
     */
    public static class TaskInfoBean implements Serializable {
        @SerializedName("level")
        public int level;
        @SerializedName("extra_score")
        public int extraScore;
        @SerializedName("next_extra_score")
        public int nextExtraScore;
        @SerializedName("total_extra_score")
        public int totalExtraScore;
        @SerializedName("task_num")
        public int taskNum;
        @SerializedName("is_complete")
        public int isComplete;
        @SerializedName("bound_num")
        public int boundNum;
    }
}
