/*
 * Creates a FileUploadTask, attaches an optional progress listener and starts it at once. The
 * returned task has already been started and may already have reported an error through the
 * callback before these methods return. Results reach the caller only through UploadCallback,
 * whose onError codes FileUploadTask.errorKey turns into report keys.
 */
package com.netease.cc.utils.upload;

public class FileUploadFactory {
    public interface ProgressListener {
        public void onProgress(int progress);
    }

    public static FileUploadTask createUploadTask(String path, UploadCallback callback) {
        return createUploadTaskWithProgress(path, callback, null);
    }

    public static FileUploadTask createUploadTaskWithProgress(String path, UploadCallback callback, ProgressListener listener) {
        // A null callback is rejected before any task exists, because every outcome of the upload
        // is reported through it.
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        FileUploadTask task = new FileUploadTask();
        task.setProgressListener(listener);
        task.startUpload(path, callback);

        return task;
    }

    public static FileUploadTask createZipUploadTask(String[] urls, String path, UploadCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null");
        }
        FileUploadTask task = new FileUploadTask();
        task.startUploadWithUrls(path, urls, callback);
        return task;
    }

    public interface UploadCallback {
        public void onSuccess(String url);

        public void onError(int errorType);
    }
}
