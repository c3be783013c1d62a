/*
 * Reads fields from a JsonData reply's mJsonData to classify room responses. isGameRoom compares
 * the room's app id with AppContext's currentRoomTemplate, and the two enter-room checks test
 * whether the top-level result code is 0. Any exception is logged and treated as false.
 */
package com.netease.ccrecordlive.activity.choose.tips;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.ccrecordlive.application.AppContext;

import org.json.JSONObject;

public class RoomResultChecker {

    public static boolean isGameRoom(final JsonData jsonData) {
        try {
            Log.debug("TAG_CHOOSE_CHANNEL", "isGameRoom = data = " + jsonData.mJsonData.toString(),
                    true);
            JSONObject data = jsonData.mJsonData.optJSONObject("data");
            // A missing or empty data object counts as not a game room.
            if (data != null && data.length() > 0) {
                // optInt gives 0 when new_app_id is missing or not a number, and 0 falls back to
                // app_id; e.g. new_app_id 0 with app_id 7 compares 7.
                int newAppId = data.optInt("new_app_id");
                if (newAppId == 0) {
                    newAppId = data.optInt("app_id");
                }
                // The room matches when its app id equals currentRoomTemplate.
                return newAppId == AppContext.getInstance().currentRoomTemplate;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("TAG_CHOOSE_CHANNEL", "isGameRoom = err = " + e.toString(), true);
            return false;
        }
        return false;
    }

    public static boolean isEnterRoomSuccessful(final JsonData jsonData) {
        try {
            // A missing result defaults to -1, so it counts as failure.
            int result = jsonData.mJsonData.optInt("result", -1);
            return result == 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("TAG_CHOOSE_CHANNEL", "enterRoomSuccessful = err = " + e.toString(), true);
            return false;
        }
    }

    public static boolean isEnterRoomResultOk(final JsonData jsonData) {
        try {
            // Unlike isEnterRoomSuccessful, a missing result defaults to 0 here and counts as OK;
            // only an explicit non-zero code fails.
            int result = jsonData.mJsonData.optInt("result");
            return result == 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("TAG_CHOOSE_CHANNEL", "enterRoomSuccessful = err = " + e.toString(), true);
            return false;
        }
    }
}
