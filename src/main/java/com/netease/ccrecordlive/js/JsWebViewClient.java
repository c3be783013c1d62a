package com.netease.ccrecordlive.js;

import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class JsWebViewClient extends WebViewClient {
    /**
     * 处理链接跳转，返回是否已处理。
     *
     * @param webView webView
     * @param s       url
     */
    public boolean shouldOverrideUrl(WebView webView, String s) {
        // Null or empty URLs and any other scheme return false, so the WebView handles them
        // itself.
        if (StringUtils.isNotEmpty(s)) {
            if (s.startsWith("http") || s.startsWith("https")) {
                loadUrlInView(webView, s);
                return true;
            } else if (s.startsWith("cc://")) {
                UITools.showToast(AppContext.getInstance(), "暂时不支持跳转", 0);
                return true;
            }
        }
        return false;
    }

    /**
     * 当重定向时执行此方法。
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrl(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();// 证书错误时停止加载
    }

    /**
     * Overridable hook through which shouldOverrideUrl loads followed links.
     */
    public void loadUrlInView(WebView webView, String url) {
        WebHelper.webViewLoadUrl(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Calls super first. The static lookup then injects the JS half only if a live bridge is
        // registered for this view.
        WebViewJavascriptBridge.onPageFinished(webView);
    }

}
