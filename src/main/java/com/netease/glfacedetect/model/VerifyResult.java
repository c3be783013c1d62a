/*
 * Parses a verification result from a JSON response: three flags, a message, an error code and the
 * text of the first button. Fields absent from the response keep their defaults.
 */
package com.netease.glfacedetect.model;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyResult {
    /**
     * check, valid and adult stay false when their keys are absent.
     */
    public boolean check;
    public boolean valid;
    public boolean adult;
    public String msg;

    /**
     * Integer.MIN_VALUE marks a response with no errCode, so a missing code differs from 0.
     */
    public int errCode = Integer.MIN_VALUE;
    public String buttonText;

    public static VerifyResult fromJson(String json) {
        VerifyResult result = new VerifyResult();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtils.parseObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("check")) {
                    result.check = JsonUtils.optBoolean(jsonObject, "check");
                }
                if (jsonObject.has("valid")) {
                    result.valid = JsonUtils.optBoolean(jsonObject, "valid");
                }
                if (jsonObject.has("msg")) {
                    result.msg = JsonUtils.optString(jsonObject, "msg");
                }
                if (jsonObject.has("adult")) {
                    result.adult = JsonUtils.optBoolean(jsonObject, "adult");
                }
                if (jsonObject.has("errCode")) {
                    result.errCode = JsonUtils.optInt(jsonObject, "errCode");
                }
                // Only the first button is read; buttonText stays null when buttons is empty or
                // its first entry has no text.
                if (jsonObject.has("buttons")) {
                    JSONArray array = JsonUtils.optJSONArray(jsonObject, "buttons");
                    if (array != null && array.length() > 0) {
                        JSONObject object = JsonUtils.getObject(array, 0);
                        if (object != null && object.has("text")) {
                            result.buttonText = JsonUtils.optString(object, "text");
                        }
                    }
                }
            }
        }
        return result;
    }
}
