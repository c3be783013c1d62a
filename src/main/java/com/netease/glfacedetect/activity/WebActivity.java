/*
 * Shows a web page in a WebView inside the app; the page's address comes from the "url" intent
 * extra, and the activity finishes with a toast if that extra is empty. A custom WebViewClient
 * sends .apk links and "neteasegl" scheme links to external apps. An UploadChromeClient handles
 * page titles and file upload, with picker and camera results sent back through onActivityResult.
 * The static configureWebView and appendUserAgent set the WebView options and add a user-agent
 * token, and destroyWebView takes the view apart when the activity is destroyed.
 */
package com.netease.glfacedetect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.glfacedetect.Res;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.utils.FileUtils;
import com.netease.glfacedetect.webview.UploadChromeClient;
import com.netease.glfacedetect.webview.WebTitleListener;

import java.io.File;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private UploadChromeClient chromeClient;

    /**
     * Stays false until the first "neteasegl" launch attempt, so a failed first attempt is silent
     * and only later failures show the install toast.
     */
    private boolean appLaunchAttempted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.Layout.activity_gl_facedetect_web);
        findViewById(Res.IdRes.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        webView = findViewById(Res.IdRes.web);
        // The back button is wired before these checks, so the layout is usable even on the paths
        // that finish early.
        if (getIntent() == null) {
            ToastUtil.show(this, "链接有误");
            finish();
            return;
        }

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(this, "链接有误");
            finish();
            return;
        }
        configureWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Tries to hand an .apk link to an external viewer; if that throws, the
                        // WebView loads the link itself, and the link is marked as handled either
                        // way.
                        if (url.endsWith(".apk")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.loadUrl(url);
                            }
                            return true;
                        } else {
                            // Ordinary http(s) links are loaded explicitly, and false is still
                            // returned to the WebView.
                            view.loadUrl(url);
                            return false;
                        }
                    } else {
                        Uri uri = Uri.parse(url);
                        // Any scheme other than http, https or "neteasegl" returns false and is
                        // left to the WebView.
                        if (url != null && uri.getScheme() != null && uri.getScheme().equals("neteasegl")) {
                            try {
                                //处理自定义scheme
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                if (appLaunchAttempted) {
                                    ToastUtil.show(WebActivity.this, "请先安装大神");
                                }
                            }
                            // Set after every attempt, whether it worked or failed, so the toast
                            // check above only sees true from the second attempt on.
                            appLaunchAttempted = true;
                            return true;
                        }
                        return false;
                    }
                } catch (Exception e) {//防止crash
                    return false;
                }
            }
        });
        chromeClient = new UploadChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        chromeClient.setTitleListener(new WebTitleListener() {
            @Override
            public void onTitleReceived(WebView webView, String title) {
                // The title view is looked up on each callback and only set if it exists in the
                // layout.
                TextView textView = WebActivity.this.findViewById(Res.IdRes.tv_title);
                if (textView != null) {
                    textView.setText(title);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the activity only when there is no page
        // to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public static void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setLightTouchEnabled(true);
        ws.setSavePassword(false);//不保存密码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only API 21 and later have this setting, so the version check stops the call on
            // older devices.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        ws.setLoadWithOverviewMode(true);
        ws.setSaveFormData(false);
        ws.setGeolocationEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // The database path and the app cache path both point at the cache root given by
        // FileUtils.
        ws.setDatabasePath(FileUtils.getCacheRootPath(webView.getContext()));
        ws.setAppCacheEnabled(true);
        ws.setAppCachePath(FileUtils.getCacheRootPath(webView.getContext()));
        // App cache size is given in bytes.
        ws.setAppCacheMaxSize(6164480L);
        // Images load automatically only on API 19 and later; below that they are not loaded
        // automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setLoadsImagesAutomatically(true);
        } else {
            ws.setLoadsImagesAutomatically(false);
        }
        appendUserAgent(webView);
    }


    public static void appendUserAgent(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getSettings() == null) {
            return;
        }
        // Keeps the default agent string and adds the token after it, so pages see both.
        String res = webView.getSettings().getUserAgentString() + " gl_Identify/1.1";
        webView.getSettings().setUserAgentString(res);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the view is torn down while the activity is still valid.
        destroyWebView(webView);
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1: file picked from storage, 2: photo taken with the camera
        if (requestCode != 1 && requestCode != 2) {
            return;
        }
        if (chromeClient == null) {
            return;
        }
        // Leaves the result unused when the chrome client has no pending single or multiple file
        // callback.
        if (chromeClient.uploadMessage == null && chromeClient.uploadMessageArray == null) {
            return;
        }

        Uri result = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        result = data.getData();
                    }
                    break;
                case 2:
                    // For camera results acceptType is read as the path of the captured file; a
                    // media scan broadcast is sent for it, and its file URI becomes the result.
                    if (!TextUtils.isEmpty(chromeClient.acceptType)) {
                        File file = new File(chromeClient.acceptType);
                        Uri uri = Uri.fromFile(file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        result = Uri.fromFile(file);
                    }
                    break;
            }
        }
        // Called even when the result is cancelled or empty, with a null result, so the pending
        // upload request is always answered.
        chromeClient.deliverResult(result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void destroyWebView(WebView destroyWebView) {
        if (destroyWebView != null) {
            ViewParent parent = destroyWebView.getParent();
            // Removes the view from its parent before calling destroy, so it is no longer attached
            // while its resources are released.
            if (parent != null) {
                ((ViewGroup) parent).removeView(destroyWebView);
            }
            destroyWebView.stopLoading();
            destroyWebView.getSettings().setJavaScriptEnabled(false);
            destroyWebView.clearHistory();
            destroyWebView.clearCache(true);
            destroyWebView.freeMemory();
            destroyWebView.removeAllViews();
            destroyWebView.destroy();
        }
    }
}
