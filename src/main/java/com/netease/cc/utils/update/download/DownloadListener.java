/*
 * Download events that ApkDownloader reports: progress with total size, completion and failure.
 */
package com.netease.cc.utils.update.download;

public interface DownloadListener {

    void onStart();

    void onProgress( float progress, long fileTotalSize );

    void onComplete();

    void onFailed( String errorMsg );

    void onCancel();
}
