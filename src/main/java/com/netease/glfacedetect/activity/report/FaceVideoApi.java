/*
 * Sends two asynchronous requests about a recorded face video. checkFaceVideo sends the storage
 * bucket and two keys to the check endpoint and reduces the reply to a Boolean. submitFaceVideo
 * sends the video key and face info key to the validate endpoint and parses the reply into a
 * VerifyResult. Both go through HttpUtil.postMap and HttpUtil.parseResult with an inline parser.
 * Each passes the result to an optional callback and keeps no state.
 */
package com.netease.glfacedetect.activity.report;

import android.text.TextUtils;

import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.http.ApiUrls;
import com.netease.glfacedetect.http.HttpUtil;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.http.result.JsonUtils;
import com.netease.glfacedetect.http.result.ResponseError;
import com.netease.glfacedetect.model.VerifyResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频校验和审核结果提交API
 *
 */
public class FaceVideoApi {

    /**
     * 检查人脸视频，是否合格
     * @param nosBucket   存储桶
     * @param videoNosKey 人脸视频的存储key
     * @param faceInfoKey 人脸信息key
     * @param callback    结果回调
     */
    public void checkFaceVideo(String nosBucket, String videoNosKey, String faceInfoKey, final ResultCallback<HttpResult<Boolean>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("nosBucket", nosBucket);
        params.put("videoNosKey", videoNosKey);
        params.put("faceInfoKey", faceInfoKey);
        HttpUtil.postMap(ApiUrls.bioDetectCheckUrl(), params, new HttpUtil.ResultCallback() {

            @Override
            public void onResult(ResponseError error) {
                HttpResult<Boolean> result = HttpUtil.parseResult(error, new HttpUtil.ResultParser<Boolean>() {
                    @Override
                    public Boolean parse(String response) {
                        return parseCheckResult(response);
                    }

                    // Defaults to false: an empty body, a null from JsonUtils.parseObject, or a
                    // missing "checkResult" key all give false. For example, "{}" yields false and
                    // {"checkResult":true} yields true.
                    public Boolean parseCheckResult(String response) {
                        boolean result = false;
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject json = JsonUtils.parseObject(response);
                            // The has check keeps optBoolean from running on a missing key, so the
                            // false default stands in that case.
                            if (json != null && json.has("checkResult")) {
                                result = JsonUtils.optBoolean(json, "checkResult");

                            }
                        }
                        return result;
                    }
                });
                // A null callback is allowed: the check still runs and its result is discarded.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });

    }

    /**
     * 提交人脸合成视频的验证结果
     * @param faceVideoNosKey 人脸视频的存储key
     * @param faceInfoKey  人脸信息key
     * @param callback 结果回调
     */
    public void submitFaceVideo(String faceVideoNosKey, String faceInfoKey,final ResultCallback<HttpResult<VerifyResult>> callback) {
        // The video key is sent as "faceVideoNosKey" here but as "videoNosKey" in checkFaceVideo;
        // each endpoint reads its own name.
        Map<String, Object> params = new HashMap<>();
        params.put("faceInfoKey", faceInfoKey);
        params.put("faceVideoNosKey", faceVideoNosKey);
        HttpUtil.postMap(ApiUrls.faceValidateUrl(), params,new HttpUtil.ResultCallback() {
            @Override
            public void onResult(ResponseError error) {
                HttpResult<VerifyResult> result = HttpUtil.parseResult(error, new HttpUtil.ResultParser<VerifyResult>() {
                    @Override
                    public VerifyResult parse(String response) {
                        return parseVerifyResult(response);
                    }

                    public VerifyResult parseVerifyResult(String response) {
                        // All parsing, including empty or malformed bodies, is left to
                        // VerifyResult.fromJson.
                        return VerifyResult.fromJson(response);

                    }
                });

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });

    }
}
