/*
 * Generic in-app browser that opens a URL with a title and optional auto-scale and always-refresh
 * flags passed as extras. onCreate reads the extras, sets up the title bar and web settings, loads
 * the URL and installs a WebViewClient that routes custom schemes and defers everything else to
 * onUrlRedirect. onUrlRedirect ends the screen with a result when a redirect hits the caller's
 * CALL_BACK prefix, and otherwise passes the URL to shouldLoadUrl; subclasses may override both.
 * Back, from the title bar or the key, walks web history before leaving.
 */
package com.netease.cc.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.ExternalAppOpener;
import com.netease.cc.utils.InputMethodLeakFixer;
import com.netease.cc.utils.SchemeUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.js.WebHelper;
import com.netease.ccrecordlive.js.WebViewJavascriptBridge;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BaseBrowserActivity extends BaseFragmentActivity {

    public WebView webView;

    protected String title;
    protected String url;
    protected boolean autoScale;
    /**
     * When true, the title bar follows every finished page's title instead of only filling an
     * empty one.
     */
    protected boolean alwaysRefresh;


    /**
     * Prefix from the CALL_BACK extra; a navigation starting with it ends the screen with a
     * result.
     */
    protected String callbackUrl;


    public static void startWithTitleResId(Context context, int titleResId, String url) {
        startWithUrl(context, context.getString(titleResId), url);
    }

    public static void startWithUrl(Context context, String title, String url) {
        startWithAutoScale(context, title, url, false);
    }

    public static void startWithAutoScale(Context context, String title, String url, boolean autoScale) {
        startBrowser(context, title, url, autoScale, false);
    }


    /**
     * All the start helpers end here; a context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK to start one.
     */
    public static void startBrowser(Context context, String title, String url, boolean autoScale, boolean alwaysRefresh) {
        Intent intent = new Intent(context, BaseBrowserActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("auto_scale", autoScale);
        intent.putExtra("is_always_refresh", alwaysRefresh);
        context.startActivity(intent);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webView);

        Intent intent = getIntent();
        // Without an intent the title bar, settings and client are never set up and no page loads.
        if (intent != null) {

            try {
                title = intent.getStringExtra("title");
                url = intent.getStringExtra("url");

                callbackUrl = intent.getStringExtra("CALL_BACK");

                autoScale = intent.getBooleanExtra("auto_scale", false);
                alwaysRefresh = intent.getBooleanExtra("is_always_refresh", false);

            } catch (Exception e) {
                Log.warn("BaseBrowserActivity", e, true);
            }

            // setTitleBar assigns backButton with the base listener; the listener set next
            // replaces it so back walks web history first.
            setTitleBar(title);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }

                    BehaviorLog.logClick("com/netease/cc/base/activity/BaseBrowserActivity", "onClick", "128", v);
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDomStorageEnabled(true);
            // Auto scale fits the page to the screen width through its viewport.
            if (autoScale) {
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
            }

            WebHelper.webViewLoadUrl(webView, url);


            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (StringUtils.isNotEmpty(url)) {
                        try {
                            if (url.startsWith("cc://")) {
                                SchemeUtils.openScheme(BaseBrowserActivity.this, url);
                                return true;
                            } else if (url.startsWith("mqqopensdkapi://")) {
                                return UITools.openUrl(AppContext.getInstance(), url, false);
                            }
                        } catch (Exception e) {
                            // fall through to the default handling
                        }
                    }

                    return BaseBrowserActivity.this.onUrlRedirect(view, url);

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    UITools.showToast(BaseBrowserActivity.this, description, Toast.LENGTH_LONG);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    WebViewJavascriptBridge.onPageFinished(view);
                    // Once a non-empty title is stored it stays for later pages unless
                    // alwaysRefresh is set.
                    if (StringUtils.isEmpty(title) || alwaysRefresh) {
                        title = StringUtils.isNotEmpty(view.getTitle()) ? view.getTitle() : "";
                        ((TextView) findViewById(R.id.text_toptitle)).setText(title);
                    }
                }
            });

        }
    }


    @Override
    protected void onDestroy() {
        // The input-method fix and WebView teardown run before super.onDestroy.
        InputMethodLeakFixer.fixInputMethodManagerLeak(this);

        WebHelper.destroyWebView(webView);

        super.onDestroy();
    }


    /**
     * A back key with web history goes back and is consumed; otherwise the default handling runs,
     * which may finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && webView.canGoBack()) {
            webView.goBack();

            BehaviorLog.logKeyEvent("com/netease/cc/base/activity/BaseBrowserActivity", keyCode, event);

            return true;
        }

        boolean result = super.onKeyDown(keyCode, event);

        BehaviorLog.logKeyEvent("com/netease/cc/base/activity/BaseBrowserActivity", keyCode, event);

        return result;
    }


    /**
     * Example: with CALL_BACK app-cb, a redirect to app-cb?result=ok stores ok under result in the
     * returned intent, sets RESULT_OK and finishes; any other URL goes to shouldLoadUrl.
     */
    public boolean onUrlRedirect(WebView view, String url) {
        Log.debug("URL redirect:" + url + ",callback" + callbackUrl);
        if (!TextUtils.isEmpty(callbackUrl) && url.startsWith(callbackUrl)) {
            Uri uri = Uri.parse(url);
            Intent intent = getIntent();
            intent.putExtra("result", uri.getQueryParameter("result"));
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return shouldLoadUrl(view, url);
    }


    public boolean shouldLoadUrl(WebView view, String url) {
        if (StringUtils.isNotEmpty(url)) {
            if (url.startsWith("http")) {
                WebHelper.webViewLoadUrl(view, url);
            } else if (url.startsWith("intent://")) {
                UITools.openUrl(getApplication(), url, true);
            } else {
                ExternalAppOpener.openUri(url, null);
            }
            return true;
        }
        return false;
    }


}
