/*
 * Parses the verification setup from a JSON response: a token, the action settings, a mask flag
 * and a list of colour steps. Each colour step becomes a FaceItem, and the action settings are
 * parsed by FaceActionParam.fromJson from the string value of actionValue.
 */
package com.netease.glfacedetect.model;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyConfig {
    public String token;
    // 动作配置
    public FaceActionParam actionValue;
    /**
     * False unless the response carries mask.
     */
    public boolean mask;
    public List<FaceItem> rgbGValues; //rgb值

    /**
     * For empty or unparsable json, every field keeps its default, and actionValue and rgbGValues
     * stay null.
     */
    public static VerifyConfig fromJson(String json) {
        VerifyConfig config = new VerifyConfig();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtils.parseObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("token")) {
                    config.token = JsonUtils.optString(jsonObject, "token");
                }
                if (jsonObject.has("actionValue")) {
                    // Stays null when actionValue is absent, so readers must handle a missing
                    // action config.
                    config.actionValue = FaceActionParam.fromJson(JsonUtils.optString(jsonObject, "actionValue"));
                }
                if (jsonObject.has("mask")) {
                    config.mask = JsonUtils.optBoolean(jsonObject, "mask");
                }
                // Entries of rgbGValue that are not objects are skipped. Keys b, r and g fill
                // blue, red and green, and step_time and time fill transitionDuration and holdDuration.
                try {
                    JSONArray array = JsonUtils.optJSONArray(jsonObject, "rgbGValue");
                    // Once this line runs, rgbGValues is a list even when rgbGValue is absent or
                    // empty; an exception from optJSONArray leaves it null.
                    config.rgbGValues = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.optJSONObject(i);
                            if (o != null) {
                                FaceItem item = new FaceItem();
                                item.blue = JsonUtils.optInt(o, "b");
                                item.red = JsonUtils.optInt(o, "r");
                                item.green = JsonUtils.optInt(o, "g");
                                item.transitionDuration = JsonUtils.optLong(o, "step_time");
                                item.holdDuration = JsonUtils.optLong(o, "time");
                                config.rgbGValues.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return config;
    }
}
