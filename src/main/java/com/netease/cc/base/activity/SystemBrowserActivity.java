/*
 * Shows a web page inside the app in a WebView; the static start helpers pack a title, a URL and
 * two flags into intent extras. onCreate reads those extras back into the fields, configures the
 * view, clears all WebView cookies and loads the URL. The installed WebViewClient routes every
 * navigation through shouldOverrideUrlLoading, which hands app schemes elsewhere and sends
 * everything else to handleUrlRedirect. A URL matching the optional callback prefix ends the
 * screen with a result; any other URL is loaded by WebViewHelper, which adds a Referer of the
 * current page. Back presses walk the WebView history before closing, and onDestroy tears the view
 * down.
 */
package com.netease.cc.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.InputMethodLeakFixer;
import com.netease.cc.utils.SchemeUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

import java.util.HashMap;
import java.util.Map;

public class SystemBrowserActivity extends BaseFragmentActivity {

    /**
     * Title from the "title" extra; when it is empty, or when alwaysRefresh is set, onPageFinished
     * overwrites it with the loaded page's title.
     */
    protected String title;
    protected String url;
    /**
     * URL prefix from the "CALL_BACK" extra, which none of the start overloads set; while it is
     * null or empty, handleUrlRedirect never finishes the screen.
     */
    protected String callbackUrl;
    /**
     * When true, onCreate turns on overview mode and wide viewport so the page is zoomed out to
     * fit the screen width.
     */
    protected boolean autoScale;
    /**
     * When true, the title bar follows the page title after every finished load, not only when no
     * title was passed in.
     */
    protected boolean alwaysRefresh;

    public WebView webView;

    /**
     * Opens the page with autoScale and alwaysRefresh both false.
     */
    public static void start(final Context context, String title, String url) {
        start(context, title, url, false);
    }

    public static void start(final Context context, String title, String url, boolean autoScale) {
        start(context, title, url, autoScale, false);
    }

    /**
     * A context that is not an Activity, such as an Application, needs FLAG_ACTIVITY_NEW_TASK for
     * startActivity, so the flag is added only in that case.
     */
    public static void start(final Context context, String title, String url, boolean autoScale, boolean alwaysRefresh) {
        Intent intent = new Intent(context, SystemBrowserActivity.class);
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
        setContentView(R.layout.activity_system_web);
        webView = (WebView) findViewById(R.id.webView);

        Intent intent = getIntent();
        // All setup runs on every creation, including recreation from saved state.
        if (intent != null) {
            // A failure while reading extras is only logged; setup continues with whichever fields
            // were already assigned, and the rest stay null or false.
            try {
                title = intent.getStringExtra("title");
                url = intent.getStringExtra("url");
                callbackUrl = intent.getStringExtra("CALL_BACK");
                autoScale = intent.getBooleanExtra("auto_scale", false);
                alwaysRefresh = intent.getBooleanExtra("is_always_refresh", false);
            } catch (Exception e) {
                Log.error("SystemBrowserActivity", e, true);
            }

            setTitleBar(title);
            // The title bar back button steps back through WebView history first and closes the
            // screen only when no history is left.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    BehaviorLog.logClick("com/netease/cc/base/activity/SystemBrowserActivity", "onClick", "137", v);
                }
            });

            webView.getSettings().setBuiltInZoomControls(true);
            // 设置与Js交互的权限
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            // 允许加载http与https混合内容
            if (Build.VERSION.SDK_INT >= 21) {
                // 0 is MIXED_CONTENT_ALWAYS_ALLOW; the call is skipped below API 21, where this
                // setting does not exist.
                webView.getSettings().setMixedContentMode(0);
            }
            if(autoScale) {
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
            }
            // CookieManager is shared by every WebView in the process, so cookies are wiped
            // app-wide before the first load and the page starts without earlier sessions.
            WebViewHelper.clearCookies();
            // This first load has no current page yet, so it goes out without a Referer header.
            WebViewHelper.loadUrl(webView, url);
            // Back key events delivered to the focused WebView are handled by its own key
            // listener; onKeyDown covers the ones that reach the activity.
            WebViewHelper.setBackKeyListener(webView);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Empty URLs skip the scheme checks and go straight to handleUrlRedirect.
                    if (StringUtils.isNotEmpty(url)) {
                        try {
                            if (url.startsWith("cc://")) {
                                SchemeUtils.openScheme(SystemBrowserActivity.this, url);
                                return true;
                            } else if (url.startsWith("mqqopensdkapi://")) {
                                // Returning false here lets the WebView load the URL itself; an
                                // exception from either branch falls through to handleUrlRedirect.
                                return UITools.openUrl(AppContext.getInstance(), url, false);
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                    }

                    return handleUrlRedirect(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // The WebView's error description is shown as a long toast for each failed
                    // load reported here.
                    UITools.showToast(SystemBrowserActivity.this, description,  Toast.LENGTH_LONG);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // A page with no title sets the bar to an empty string rather than keeping the
                    // old text.
                    if (StringUtils.isEmpty(SystemBrowserActivity.this.title) || alwaysRefresh) {
                        SystemBrowserActivity.this.title = StringUtils.isNotEmpty(view.getTitle()) ? view.getTitle() : "";
                        ((TextView) findViewById(R.id.text_toptitle)).setText(SystemBrowserActivity.this.title);
                    }
                    super.onPageFinished(view, url);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        InputMethodLeakFixer.fixInputMethodManagerLeak(this);
        WebViewHelper.destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back one page and consumes the key; otherwise the default
        // handling runs, which normally finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            BehaviorLog.logKeyEvent("com/netease/cc/base/activity/SystemBrowserActivity", keyCode, event);
            return true;
        }
        boolean result = super.onKeyDown(keyCode, event);
        BehaviorLog.logKeyEvent("com/netease/cc/base/activity/SystemBrowserActivity", keyCode, event);
        return result;
    }

    /**
     * Always returns true, so the WebView never performs its own navigation: either the callback
     * ends the screen or the URL is reloaded through WebViewHelper. Example: with callbackUrl C
     * and URL C + "?result=ok", the launching intent gets the extra result = "ok" and the activity
     * finishes with RESULT_OK.
     */
    public boolean handleUrlRedirect(WebView view, String url) {
        Log.debug("URL redirect:" + url + ",callback" + callbackUrl);
        if (!TextUtils.isEmpty(callbackUrl) && url.startsWith(callbackUrl)) {
            Uri uri = Uri.parse(url);
            Intent intent = getIntent();
            // getQueryParameter returns null when the URL has no result parameter, so the extra
            // can be null.
            intent.putExtra("result", uri.getQueryParameter("result"));
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        WebViewHelper.loadUrl(view, url);
        return true;
    }

    public static class WebViewHelper {

        /**
         * A null view or URL is ignored; any exception from loading is logged and swallowed.
         */
        public static void loadUrl(WebView webView, String url) {
            if (webView == null || url == null) {
                return;
            }
            try {
                Logger.info("WebHelper", "%d load url %s", webView.hashCode(), url);
                Map<String,String> headers = buildRefererHeaders(webView);
                if(headers == null) {
                    webView.loadUrl(url);
                } else {
                    webView.loadUrl(url, headers);
                }
            } catch (Exception e) {
                Log.error("WebHelper", e, true);
            }
        }

        /**
         * Returns a Referer header holding the view's current URL, or null when there is none, so
         * loadUrl falls back to the overload without headers.
         */
        private static Map<String, String> buildRefererHeaders(WebView webView) {
            String url = webView == null ? "" : webView.getUrl();
            if (StringUtils.isNotEmpty(url)) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", url);
                return headers;
            }
            return null;
        }

        /**
         * Blanks the content and clears history, detaches the view from its parent, and drops both
         * clients so no further callbacks reach the activity, then destroys it; a null view is
         * ignored.
         */
        public static void destroyWebView(WebView webView) {
            if (webView != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                if (webView.getParent() != null) {
                    try {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    } catch (Throwable ignored) {
                        //ignore
                    }
                }
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.destroy();
            }
        }

        public static void setBackKeyListener(final WebView webView) {
            if (webView != null) {
                webView.setOnKeyListener((v, keyCode, event) -> onBackKey(webView, v, keyCode, event));
            }
        }

        /**
         * Consumes both the down and the up event of Back while history exists but goes back only
         * on the up event, so one press moves back exactly one page.
         */
        private static boolean onBackKey(WebView webView, View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    webView.goBack(); // 返回上一页面
                }
                return true;
            }
            return false;
        }

        @SuppressWarnings("deprecation")
        public static void clearCookies() {
            // API 21 and above use the asynchronous removal plus flush to persist it; older
            // versions remove all cookies and session cookies inside a CookieSyncManager session
            // and then force a sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(AppContext.getInstance());
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        }
    }
}
