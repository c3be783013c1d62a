/*
 * Mutable holder for an upload's outcome fields. Only url, etag and statusCode can be read back.
 * state is read only through isDone (1) and isFailed (2), so any other value, including the
 * default 0, counts as neither.
 */
package com.netease.glfacedetect.upload;

public class UploadStatus {

    private int statusCode;
    private String etag;
    private String objectKey;
    private String errorMessage;
    private int state;
    private String url;
    private int retryCount;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public boolean isDone() {
        return state == 1;
    }

    public boolean isFailed() {
        return state == 2;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }
}
