package com.netease.glfacedetect.upload.nos;

import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.upload.UploadInfo;

/**
 * Gets an upload token for a file, and names where the uploaded file can be read.
 */
public abstract class NosUploader {

    public abstract String getUploadUrl(NosToken token);

    public abstract void upload(UploadInfo uploadInfo, TokenCallback callback);

    public interface TokenCallback {
        void onResult(UploadInfo uploadInfo, HttpResult<NosToken> token);
    }
}
