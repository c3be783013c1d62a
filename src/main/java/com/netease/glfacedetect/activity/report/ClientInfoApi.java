/*
 * Sends two asynchronous requests to server endpoints and returns each response to the caller as a
 * typed HttpResult. reportClientInfo sends a map of platform, SDK version, OS version, device
 * model and caller-supplied extension text. fetchDeviceInfo sends an empty map. In both, the
 * ResponseError from HttpUtil.postMap goes to HttpUtil.parseResult with an inline parser that
 * calls the model's static parse. The result reaches the caller only if a callback was given. No
 * state is kept between calls.
 */
package com.netease.glfacedetect.activity.report;

import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.http.ApiUrls;
import com.netease.glfacedetect.http.HttpUtil;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.http.result.ResponseError;
import com.netease.glfacedetect.model.IdMaskResult;
import com.netease.glfacedetect.model.ResultHolder;
import com.netease.glfacedetect.utils.DeviceInfo;
import com.netease.glfacedetect.utils.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端信息上报及检测结果查询接口
 */
public class ClientInfoApi {

    /**
     * 上报客户端信息及扩展数据
     * @param jsonString 扩展信息
     * @param callback 处理结果回调
     */
    public void reportClientInfo(String jsonString, ResultCallback<HttpResult<IdMaskResult>> callback) {
        // Each key is a request field name; jsonString is sent as a single string under "ext" and
        // is not merged into this map.
        Map<String, Object> params = new HashMap<>();
        params.put("clientType", GlobalConfig.getPlatform());
        params.put("sdkVersion", GlobalConfig.getVersion());
        params.put("ext", jsonString);
        params.put("osVersion", DeviceInfo.getSystemVersion());
        // Build.MODEL is the device model string from the Android framework, read fresh on each
        // call.
        params.put("machine", android.os.Build.MODEL);
        HttpUtil.postMap(ApiUrls.realNameInfoUrl(), params, new HttpUtil.ResultCallback() {
            @Override
            public void onResult(ResponseError error) {
                // parseResult receives the raw ResponseError and uses the parser to turn the
                // response text into an IdMaskResult; HttpUtil decides whether the parser runs
                // when the request fails.
                HttpResult<IdMaskResult> result = HttpUtil.parseResult(error, new HttpUtil.ResultParser<IdMaskResult>() {
                    @Override
                    public IdMaskResult parse(String response) {
                        return parseIdMask(response);
                    }

                    public IdMaskResult parseIdMask(String response) {
                        return IdMaskResult.parse(response);
                    }
                });
                // A null callback is allowed: the request is still sent and the parsed result is
                // dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * 获取程序检测结果
     */
    public void fetchDeviceInfo(ResultCallback<HttpResult<ResultHolder>> callback){
        // No fields of its own are sent; the request carries only whatever HttpUtil adds.
        HashMap<String,Object> params = new HashMap<>();
        HttpUtil.postMap(ApiUrls.procedureCheckUrl(), params, new HttpUtil.ResultCallback() {
            @Override
            public void onResult(ResponseError error) {
                HttpResult<ResultHolder> result = HttpUtil.parseResult(error, new HttpUtil.ResultParser<ResultHolder>() {
                    @Override
                    public ResultHolder parse(String response) {
                        return parseResultHolder(response);
                    }

                    public ResultHolder parseResultHolder(String response) {
                        return ResultHolder.parse(response);
                    }
                });
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
}
