/*
 * Callbacks FileUploadManager uses to report errors, progress, finish, success and cancellation.
 */
package com.netease.glfacedetect.upload;

public interface UploadListener {

    public void onFinish();
    public void onError(int errorCode, String message);
    public void onProgress(long current, long max);
    public void onSuccess(String uploadId);
    public void onCancel();
}
