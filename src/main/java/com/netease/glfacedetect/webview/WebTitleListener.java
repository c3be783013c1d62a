/*
 * Callback that UploadChromeClient calls with the WebView and each title it receives.
 */
package com.netease.glfacedetect.webview;

import android.webkit.WebView;

public interface WebTitleListener {
    void onTitleReceived(WebView view, String title);
}
