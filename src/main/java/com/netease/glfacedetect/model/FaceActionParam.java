/*
 * Holds the settings for one face action check and reads them from JSON, while toFloatArray turns
 * the SDK parameter list into a plain float array. fromJson starts from the field defaults and
 * overwrites them from the parsed object.
 */
package com.netease.glfacedetect.model;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceActionParam {
    /**
     * Sentinel for currentFaceAction meaning that no action is set; it is the default.
     */
    public static int NO_ACTION = -9999;

    // 当前动作
    public int currentFaceAction = NO_ACTION;
    // 动作检测的最大超时时间
    public int faceActionMaxTime = 30;
    // SDK参数
    public List<Float> sdkParams = new ArrayList<>();
    // 发送的图片数量
    public int sendImageTopK = -1;
    // 是否需要上传视频文件
    public boolean uploadVideo;

    /**
     * Unboxes sdkParams in order; an empty list gives an empty array.
     */
    public float[] toFloatArray() {
        float[] a = new float[sdkParams.size()];
        for (int i = 0; i < sdkParams.size(); i++) {
            a[i] = sdkParams.get(i);
        }
        return a;
    }

    /**
     * Defaults survive only when json is empty or unparsable; once an object is parsed, the three
     * int fields take whatever JsonUtils.optInt returns, even for absent keys.
     */
    public static FaceActionParam fromJson(String json) {
        FaceActionParam actionParam = new FaceActionParam();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtils.parseObject(json);
            if (jsonObject != null) {
                actionParam.currentFaceAction = JsonUtils.optInt(jsonObject, "currentFaceAction");
                actionParam.sendImageTopK = JsonUtils.optInt(jsonObject, "sendImageTopK");
                actionParam.faceActionMaxTime = JsonUtils.optInt(jsonObject, "faceActionMaxTime");
                // A missing SDKParams array or a non-numeric entry ends the loop in the catch and
                // keeps any values already added; uploadVideo is still read afterwards.
                JSONArray array = JsonUtils.optJSONArray(jsonObject, "SDKParams");
                try {
                    for (int i = 0; i < array.length(); i++) {
                        actionParam.sdkParams.add((float) array.getDouble(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                actionParam.uploadVideo = JsonUtils.optBoolean(jsonObject, "uploadVideo");
            }
        }
        return actionParam;
    }

    @Override
    public String toString() {
        // sdkParams is left out of the text.
        final StringBuilder sb = new StringBuilder("FaceDetectActionParam{");
        sb.append(", currentFaceAction=").append(currentFaceAction);
        sb.append(", faceActionMaxTime=").append(faceActionMaxTime);
        sb.append(", sendImageTopK=").append(sendImageTopK);
        sb.append(", uploadVideo=").append(uploadVideo);
        sb.append('}');
        return sb.toString();
    }
}
