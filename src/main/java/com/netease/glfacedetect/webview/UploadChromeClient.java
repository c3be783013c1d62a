/*
 * A WebChromeClient that passes page titles to an optional WebTitleListener and holds pending
 * file-chooser callbacks in both the single-Uri and the Uri-array form. deliverResult answers
 * whichever callbacks are pending and then clears them. acceptType, uploadMessage and
 * uploadMessageArray are public fields that this class never sets itself.
 */
package com.netease.glfacedetect.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class UploadChromeClient extends WebChromeClient {
    public String acceptType;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;

    private Activity activity;
    private WebTitleListener titleListener;

    public UploadChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        // Keeps the default alert handling unchanged.
        return super.onJsAlert(webView, url, message, result);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // The title reaches the listener only when one is set; otherwise only the default handling
        // runs.
        super.onReceivedTitle(webView, title);
        if (titleListener != null) {
            titleListener.onTitleReceived(webView, title);
        }
    }

    public void setTitleListener(WebTitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * A null result becomes an empty Uri, so every pending callback still gets an answer. Each
     * callback is nulled after it is invoked, so a second call does not answer the same request
     * again.
     */
    public void deliverResult(Uri result) {
        Uri data = result;
        if (data == null) {
            data = Uri.parse("");
        }

        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(data);
            uploadMessage = null;
        }

        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(new Uri[]{data});
            uploadMessageArray = null;
        }
    }
}
