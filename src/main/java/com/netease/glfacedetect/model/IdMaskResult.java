/*
 * Parses the masked ID number and masked name from a JSON response and reports whether both
 * arrived.
 */
package com.netease.glfacedetect.model;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonUtils;

import org.json.JSONObject;

public class IdMaskResult {
    public String idNumMask;
    public String nameMask;

    /**
     * An absent key leaves its field null, and isValid then returns false.
     */
    public static IdMaskResult parse(String json) {
        IdMaskResult result = new IdMaskResult();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtils.parseObject(json);
            if (jsonObject != null) {
                if (jsonObject.has("idNumMask")) {
                    result.idNumMask = JsonUtils.optString(jsonObject, "idNumMask");
                }
                if (jsonObject.has("nameMask")) {
                    result.nameMask = JsonUtils.optString(jsonObject, "nameMask");
                }
            }
        }
        return result;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(idNumMask) && !TextUtils.isEmpty(nameMask);
    }
}
