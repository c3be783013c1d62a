package com.netease.glfacedetect.upload.nos;

import com.netease.glfacedetect.http.result.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where one file goes and the right to put it there, from the answer to a token request: a list
 * with one entry per requested file, {bucket, objectName, token, previewUrl}. The request asks for
 * one file, so the first entry is the token; null when there is none.
 */
public class NosToken {

    private String bucket;
    private String objectName;
    private String token;
    private String previewUrl;

    public static NosToken parse(String json) {
        JSONArray list = JsonUtils.parseArray(json);
        JSONObject entry = list != null ? JsonUtils.getObject(list, 0) : null;
        if (entry == null) {
            return null;
        }
        NosToken nosToken = new NosToken();
        nosToken.bucket = JsonUtils.optString(entry, "bucket");
        nosToken.objectName = JsonUtils.optString(entry, "objectName");
        nosToken.token = JsonUtils.optString(entry, "token");
        nosToken.previewUrl = JsonUtils.optString(entry, "previewUrl");
        return nosToken;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getToken() {
        return token;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
