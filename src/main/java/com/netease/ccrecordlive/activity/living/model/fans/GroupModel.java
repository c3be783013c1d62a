/*
 * Holds one group's profile and settings parsed from a server JSON object, either into an existing
 * instance through parseFromJson or into a new one through create. Two instances are equal when
 * this one has a non-null groupID equal to the other's. hashCode follows the same id, so groups
 * can be used in hash-based sets and maps. Ownership is checked against the logged-in uid from
 * UserSettings.
 */
package com.netease.ccrecordlive.activity.living.model.fans;

import android.content.Context;

import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupModel implements Serializable{
    private static final long serialVersionUID = 5254101844030722325L;

    public String groupID;
    public String groupName;
    public String groupShowID;
    public String groupState;
    public int groupVerifyType;
    public String createTime;
    public String groupBulletin;
    public int groupType1;
    public int groupType2;
    public String groupCreater;
    public String groupCreaterUid;
    public int groupSetting1 = 0;
    public int groupSetting2 = 0;
    public int groupSetting3 = 0;
    public int groupSettingTopChat = 0;
    /**
     * Holds 1, the GROUP_MEMBER value, until parseFromJson assigns it.
     */
    public int groupRole = 1;
    public String groupSettingTopChatTime;
    public int groupGrowChat;
    public int groupWealthchat;
    public int groupGrowing;
    public int groupWealthing;
    public int picType;
    public String picPath;
    public int flagBind;

    @Override
    public boolean equals(Object o) {

        if (o instanceof GroupModel && this.groupID != null && this.groupID.equals(((GroupModel)o).groupID)) {
            return true;
        }

        // Without a matching id, equality falls back to identity, which matches the identity hash
        // used when groupID is null.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return groupID != null ? groupID.hashCode() : super.hashCode();
    }

    public void parseFromJson(Context context, JSONObject json) {

        // Missing keys leave strings as "" and ints as 0 through optString and optInt, so a sparse
        // object still parses without throwing.
        groupID = json.optString("id");
        groupName = json.optString("name");
        groupShowID = json.optString("show_id");
        groupState = json.optString("state");
        groupVerifyType = json.optInt("join_check");
        createTime = json.optString("create_time");
        groupBulletin = json.optString("board");
        groupType1 = json.optInt("type_1");
        groupCreater = json.optString("ow_nickname");
        groupCreaterUid = json.optString("ow");
        //添加群主身份
        if (UserSettings.getLoginUid().equals(groupCreaterUid)) {
            groupRole = GroupConstans.GROUP_OWER;
        } else {
            groupRole = GroupConstans.GROUP_MEMBER;
        }

        groupSetting1 = json.optInt("adminchat");
        groupSetting2 = json.optInt("forbidimg");
        groupSetting3 = json.optInt("forbidlink");
        groupRole = json.optInt("role");
        groupWealthchat = json.optInt("wealthchat");
        groupGrowChat = json.optInt("growchat");
        groupWealthing = json.optInt("wealthimg");
        groupGrowing = json.optInt("growimg");

        picType = json.optInt("pic_type");
        picPath = json.optString("pic_path");
        flagBind = json.optInt("flag_bind");

    }

    public static GroupModel create(JSONObject json) {
        GroupModel group= new GroupModel();
        // Parses with the application instance from AppContext, so callers need no Context of
        // their own.
        group.parseFromJson(AppContext.getInstance(),json);
        return group;
    }

    public boolean isGroupOwner() {
        // Compares against the "ow" uid from the last parse, independent of groupRole.
        return UserSettings.getLoginUid().equals(groupCreaterUid);
    }
}
