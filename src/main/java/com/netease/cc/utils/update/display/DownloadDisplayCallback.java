/*
 * Hooks that show a download's start, its fractional progress, an error and its stop.
 */
package com.netease.cc.utils.update.display;

public interface DownloadDisplayCallback {

    void onStart();

    void onProgress(float progress, long fileSize);

    void onError(String errorMsg);

    void onStop();
}
