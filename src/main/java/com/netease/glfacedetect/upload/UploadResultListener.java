/*
 * Adds onResult, which FileUploadManager calls with token details before the upload begins.
 */
package com.netease.glfacedetect.upload;

public interface UploadResultListener extends UploadListener {

    public void onResult(String objectKey, String bucket, String url);
}
