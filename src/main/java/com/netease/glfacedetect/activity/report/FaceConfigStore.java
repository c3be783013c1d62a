/*
 * Fetches the face detection configuration from the init endpoint and caches it in this instance.
 * loadConfig posts an empty body and parses the reply with VerifyConfig.fromJson. On a successful
 * result with data, it copies the token, action parameters, mask flag and face list into fields
 * that the getters expose. The getters return null until a load has stored data.
 */
package com.netease.glfacedetect.activity.report;

import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.http.ApiUrls;
import com.netease.glfacedetect.http.HttpUtil;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.http.result.ResponseError;
import com.netease.glfacedetect.model.FaceActionParam;
import com.netease.glfacedetect.model.FaceItem;
import com.netease.glfacedetect.model.VerifyConfig;

import java.util.List;

/**
 *
 * 人脸检测配置
 *
 */
public class FaceConfigStore {
    private String configId;
    private FaceActionParam faceConfig;
    private boolean enabled;
    private List<FaceItem> faces;

    public FaceActionParam getFaceConfig() {
        return faceConfig;
    }

    public String getConfigId() {
        return configId;
    }

    public List<FaceItem> getFaces(){return faces;}

    /**
     * There is no guard against overlapping calls: each reply overwrites the fields when it
     * arrives, so the last successful reply to come back wins.
     */
    public void loadConfig(final ResultCallback<HttpResult<VerifyConfig>> callback) {
        HttpUtil.postAsync(ApiUrls.bioDetectInitUrl(),"", new HttpUtil.ResultCallback() {
            @Override
            public void onResult(ResponseError error) {
                HttpResult<VerifyConfig> result = HttpUtil.parseResult(error, new HttpUtil.ResultParser<VerifyConfig>() {
                    @Override
                    public VerifyConfig parse(String response) {
                        return parseConfig(response);
                    }

                    public VerifyConfig parseConfig(String response) {
                        return VerifyConfig.fromJson(response);
                    }
                });
                // Fields change only on success with non-null data, so a failed or empty load
                // keeps the previously cached config.
                if (result.isSuccess()) {
                    if (result.getData() != null) {
                        VerifyConfig config = result.getData();
                        // The server token becomes configId, and rgbGValues becomes the face list
                        // returned by getFaces.
                        configId = config.token;
                        faceConfig = config.actionValue;
                        enabled = config.mask;
                        faces = config.rgbGValues;
                    }
                }
                // The callback runs after the fields are updated, so the caller can read the
                // getters from inside it.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public boolean isAvailable() {
        return true;
    }
}
