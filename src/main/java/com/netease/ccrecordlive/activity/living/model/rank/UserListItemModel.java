/*
 * Represents one row of a room user list, parsed either from a property map keyed by numeric id
 * strings or from a search response, plus a synthetic tip row that closes the list. getWeight
 * gives a ranking score in which the logged-in user is highest and the tip row low, and
 * getShowNick picks the display name. Two rows are equal when their uid (other than -1) or their
 * eid match.
 */
package com.netease.ccrecordlive.activity.living.model.rank;

import com.netease.ccrecordlive.config.UserSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListItemModel implements Serializable {

    /**
     * parserFromJson reads each field under these numeric string keys, while the search response
     * uses plain names instead.
     */
    public static final String KEY_CCID = "130";
    public static final String KEY_GENDER = "4";

    public static final String KEY_ROLE_LEVEL = "146";
    public static final String KEY_EXPERIENCE_LEVEL = "131";
    public static final String KEY_WEALTH_LEVEL = "141";
    public static final String KEY_NOBLE = "142";
    public static final String KEY_GUARD = "143";

    public static final String KEY_CLIENT_TYPE = "72";
    public static final String KEY_NICKNAME = "197";
    public static final String KEY_ROOM_CARD = "199";
    public static final String KEY_SHOW_NICK = "211";
    public static final String KEY_HEAD = "209";
    public static final String KEY_TYPE = "124";
    public static final String KEY_PURL = "125";
    public static final String KEY_EID = "128";
    public static final String KEY_UID = "129";
    public static final String KEY_STEALTH = "151";

    /**
     * The tip row uses -2 for both uid and eid, so it does not match a user row that kept the -1
     * defaults, though any two tip rows are equal.
     */
    public static final String LAST_ITEM_EID = "-2";

    public static final int LAST_ITEM_UID = -2;

    public static final int ITEM_TYPE_USER_ITEM = 1;
    public static final int ITEM_TYPE_LAST_TIP_ITEM = 2;

    /**
     * Defaults of -1 or empty strings mark fields the source did not supply; getShowNick relies on
     * the string fields being non-null.
     */
    public String ccid = "-1";
    public String eid = "-1";
    public int uid = -1;
    public String roomCard = "";
    public String gameNick = "";
    public String nickname = "";
    public String showNick = "";
    public String avatorUrl = "";
    public String purl = "";
    public int ptype = -1;
    public int role = -1;
    public int guard = -1;
    public int noble = -1;
    public int loginClientType = -1;
    public int level = -1;
    public int gender = 0;
    public int wealthLevel = 0;

    public int type = ITEM_TYPE_USER_ITEM; // 类型是用户还是最后的说明项目

    public boolean isRoomManager = false;
    public boolean isStealth = false;

    /**
     * Multipliers for getWeight: guard and high noble levels dominate, role adds its own value,
     * and wealth level adds once.
     */
    public static final int WEIGHT_HORSE = 1;
    public static final int WEIGHT_GUARD = 10000;
    public static final int WEIGHT_NOBLE = 10000;

    public static UserListItemModel parserFromJson(JSONObject jsonObject) {

        if (jsonObject == null)
            return null;

        UserListItemModel model = new UserListItemModel();
        model.gender = jsonObject.optInt(KEY_GENDER);

        model.loginClientType = jsonObject.optInt(KEY_CLIENT_TYPE);
        model.ptype = jsonObject.optInt(KEY_TYPE);
        model.purl = jsonObject.optString(KEY_PURL);
        model.eid = jsonObject.optString(KEY_EID);
        model.uid = jsonObject.optInt(KEY_UID);
        model.ccid = jsonObject.optString(KEY_CCID);
        model.level = jsonObject.optInt(KEY_EXPERIENCE_LEVEL);
        model.wealthLevel = jsonObject.optInt(KEY_WEALTH_LEVEL);
        model.noble = jsonObject.optInt(KEY_NOBLE);
        model.guard = jsonObject.optInt(KEY_GUARD);
        model.nickname = jsonObject.optString(KEY_NICKNAME);
        model.roomCard = jsonObject.optString(KEY_ROOM_CARD);
        model.role = jsonObject.optInt(KEY_ROLE_LEVEL);
        model.type = ITEM_TYPE_USER_ITEM; // 默认是用户
        model.showNick = jsonObject.optString(KEY_SHOW_NICK);
        model.avatorUrl = jsonObject.optString(KEY_HEAD);
        model.isStealth = jsonObject.optInt(KEY_STEALTH) == 1;

        return model;
    }

    public static UserListItemModel createLastTipItem() {
        UserListItemModel model = new UserListItemModel();
        model.type = ITEM_TYPE_LAST_TIP_ITEM;
        model.uid = LAST_ITEM_UID;
        model.eid = LAST_ITEM_EID;
        return model;
    }

    public long getWeight() {

        // The tip row scores -1, below any row whose levels are all non-negative.
        if (type == ITEM_TYPE_LAST_TIP_ITEM) {
            return -1;
        }

        String meUid = UserSettings.getLoginUid();
        // The logged-in user scores Integer.MAX_VALUE so it ranks first; a login uid of "0" is
        // never matched, so that user is scored like everyone else.
        if (!"0".equals(meUid) && meUid.equals(String.valueOf(uid))) {
            return Integer.MAX_VALUE;
        } else {
            // Worked example: noble 105, role 540, guard 2 and wealth 12 give 105*10000 + 590 +
            // 2*10000 + 12 = 1070602; with noble 5 the first term drops to 5*100 = 500. The sum is
            // computed in int before widening to long.
            int nobeScore = noble >= 100 ? noble * WEIGHT_NOBLE : noble * 100;

            return nobeScore + (role == 540 ? 590 : role) * WEIGHT_HORSE + guard * WEIGHT_GUARD + wealthLevel;
        }
    }

    public String getShowNick() {

        if (showNick == null || showNick.isEmpty()) {
            // Falls back from showNick to roomCard, then gameNick, then nickname, taking the first
            // non-empty one; nickname is returned even when it is empty.
            return !roomCard.isEmpty() ? roomCard : (!gameNick.isEmpty() ? gameNick : nickname);
        }

        return showNick;
    }

    public static List<UserListItemModel> parseFromSearchResponse(JSONObject jsonObject) {
        List<UserListItemModel> searchedResult = new ArrayList<UserListItemModel>();
        if (jsonObject != null) {
            JSONArray dataItem;
            // A null object, a missing "result" key or an empty array all yield an empty list.
            dataItem = jsonObject.optJSONArray("result");
            if (dataItem != null && dataItem.length() > 0) {
                for (int i = 0; i < dataItem.length(); i++) {
                    JSONObject jsonObjectItem = dataItem.optJSONObject(i);
                    UserListItemModel model = new UserListItemModel();
                    model.uid = jsonObjectItem.optInt("uid");
                    model.nickname = jsonObjectItem.optString("name");
                    model.loginClientType = jsonObjectItem.optInt("client_type");
                    // ccid and eid are read as ints and stored as strings, so a missing key
                    // becomes "0" rather than the "-1" default.
                    model.ccid = String.valueOf(jsonObjectItem.optInt("ccid"));
                    model.role = jsonObjectItem.optInt("role");
                    model.avatorUrl = jsonObjectItem.optString("head");
                    model.wealthLevel = jsonObjectItem.optInt("wealth");
                    model.noble = jsonObjectItem.optInt("vip");
                    model.guard = jsonObjectItem.optInt("protect");
                    model.eid = String.valueOf(jsonObjectItem.optInt("eid"));
                    searchedResult.add(model);
                }
            }
        }
        Comparator comp = new Comparator<UserListItemModel>() {

            @Override
            public int compare(UserListItemModel arg0, UserListItemModel arg1) {
                // Sorts by role, highest first; Collections.sort is stable, so rows with equal
                // roles keep the server's order.
                if (arg0.role == arg1.role) {
                    return 0;

                } else if (arg0.role > arg1.role) {
                    return -1;
                } else {
                    return 1;
                }
            }

        };
        try {
            Collections.sort(searchedResult, comp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchedResult;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserListItemModel that = (UserListItemModel) o;

        // Either key is enough: the same uid unless it is -1, or the same eid. Because eid
        // defaults to "-1", two rows with no eid compare equal even when their uids differ.
        if ((uid != -1 && uid == that.uid) || eid.equals(that.eid)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode()
    {

        // Items match by uid or by eid, so only a constant hash stays consistent with equals.
        return 1;

    }
}
