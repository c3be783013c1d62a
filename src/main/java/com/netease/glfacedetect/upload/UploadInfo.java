/*
 * Describes one file to upload by path and content type. equals and hashCode compare both fields
 * null-safely, so separate instances with equal values act as the same key in FileUploadManager's
 * maps.
 */
package com.netease.glfacedetect.upload;

public class UploadInfo {

    private String filePath;
    private String contentType;

    public UploadInfo(String filePath, String contentType) {
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UploadInfo)) return false;

        UploadInfo sendRequest = (UploadInfo) o;

        if (getFilePath() != null ? !getFilePath().equals(sendRequest.getFilePath()) : sendRequest.getFilePath() != null) return false;
        if (getContentType() != null ? !getContentType().equals(sendRequest.getContentType()) : sendRequest.getContentType() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-based combination. A null field contributes 0, so two all-null
        // instances are equal and both hash to 0.
        int result = getFilePath() != null ? getFilePath().hashCode() : 0;
        result = 31 * result + (getContentType() != null ? getContentType().hashCode() : 0);
        return result;
    }
}
