/*
 * Shows a web page inside the app with a top bar, a load progress bar, back and close buttons and
 * an optional share button. The static starters put the URL and an optional title or title-bar
 * visibility into intent extras. onCreate binds the views, reads those extras through parseIntent,
 * wires the web helper and both web clients, then loads the URL with common parameters appended.
 * After each page finishes, BannerWebViewClient fills the title, share fields and button
 * visibility, while the JS listener can close the screen or replace the title. A PublicAccount
 * event clears that account's unread count when this screen shows its assistant page.
 */
package com.netease.cc.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.main.model.BannerInfo;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.message.MessageListManager;
import com.netease.ccrecordlive.controller.publicaccount.PublicAccount;
import com.netease.ccrecordlive.js.JsListenerAdapter;
import com.netease.ccrecordlive.js.WebHelper;
import com.netease.ccrecordlive.js.WebViewJavascriptBridge;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerActivity extends BaseFragmentActivity {


    private WebView webView;
    private WebHelper webHelper;
    private ProgressBar progressBar;
    private TextView titleView;
    private View closeButton;

    /**
     * URL this screen was opened with, kept without the common parameters; onEvent compares it
     * against the rebuilt assistant URL.
     */
    private String linkUrl;
    private String shareTitle;
    /**
     * Title fixed by the caller; while null, the page's own title is shown after each load.
     */
    private String titleText;
    private String shareDetail;
    /**
     * The share button is shown only when this equals 1; it is 0 when the extra is absent.
     */
    private int shareEnabled;
    private Button shareButton;


    /**
     * Sets no title_text, so the bar shows each loaded page's title.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, BannerActivity.class);
        intent.putExtra("linkurl", url);
        return intent;
    }

    public static Intent createIntentWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, BannerActivity.class);
        intent.putExtra("linkurl", url);
        intent.putExtra("title_text", title);
        return intent;
    }

    public static void startBanner(Context context, String url) {
        context.startActivity(createIntent(context, url));
    }

    public static void startBannerWithTitle(Context context, String url, String title) {
        context.startActivity(createIntentWithTitle(context, url, title));
    }

    /**
     * Passing false hides the whole top layout in parseIntent; without this extra the bar stays
     * visible.
     */
    public static void startBannerWithTitleVisibility(Context context, String url, boolean title_visibility) {
        Intent intent = new Intent(context, BannerActivity.class);
        intent.putExtra("linkurl", url);
        intent.putExtra("title_visibility", title_visibility);
        context.startActivity(intent);
    }


    /**
     * A serialized BannerInfo under BANNER_INFO wins over the separate extras; in that branch
     * titleText stays null and bar visibility and orientation are left unchanged.
     */
    private void parseIntent(Intent intent) {
        try {

            BannerInfo bannerInfo = (BannerInfo)getIntent().getSerializableExtra("BANNER_INFO");
            if (bannerInfo != null) {
                linkUrl = bannerInfo.mLinkUrl;
                shareEnabled = bannerInfo.mShare_enabled;
                shareTitle = bannerInfo.mShareTitle;
                shareDetail = bannerInfo.mShareDetail;
            } else {
                linkUrl = intent.getStringExtra("linkurl");

                shareTitle = intent.getStringExtra("title");
                titleText = intent.getStringExtra("title_text");
                shareDetail = intent.getStringExtra("description");

                shareEnabled = intent.getIntExtra("share_enabled", 0);

                boolean isVisibility = intent.getBooleanExtra("title_visibility", true);

                RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layout_common_top);
                if (topLayout != null)
                    topLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);

                // Only the exact landscape or portrait constants change orientation; the default
                // -1 or any other value keeps the current one.
                int orientation = intent.getIntExtra("orientation", -1);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Exception e) {
            // On any failure the fields keep whatever was assigned before it, so a missing URL
            // leaves linkUrl null.
            Log.warn("BannerActivity", e, true);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        setContentView(R.layout.activity_banner);

        webView = (WebView) findViewById(R.id.webview_banner);
        progressBar = (ProgressBar) findViewById(R.id.progress_webload);

        ImageView backButton = (ImageView) findViewById(R.id.btn_topback);
        titleView = (TextView) findViewById(R.id.text_toptitle);
        closeButton = findViewById(R.id.btn_close);

        shareButton = (Button) findViewById(R.id.btn_share);

        // Runs after setContentView so parseIntent can find the top layout it may hide.
        parseIntent(intent);

        webHelper = new WebHelper(this, webView);
        webHelper.registerHandle();

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new BannerWebViewClient());
        webHelper.setWebHelperListener(webHelperListener);

        backButton.setOnClickListener(backClickListener2);
        closeButton.setOnClickListener(closeClickListener);

        shareButton.setOnClickListener(shareClickListener);

        // Common request parameters are appended only to the loaded URL; linkUrl itself stays as
        // given.
        WebHelper.webViewLoadUrl(webView, HttpRequestUtil.appendCommonParams(linkUrl));


        EventBusHelper.register(this);
    }

    /**
     * Close appears only when the page has history, because back then steps through history
     * instead of leaving.
     */
    private void updateCloseButton() {
        closeButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        webHelper.destroy();

        EventBusHelper.unregister(this);
    }


    /**
     * Back steps through web history first and closes the screen only when no history is left.
     */
    private final View.OnClickListener backClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeBanner();
            }
            BehaviorLog.logClick("com/netease/cc/base/activity/BannerActivity", "onClick", "178", v);
        }
    };


    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BehaviorLog.logClick("com/netease/cc/base/activity/BannerActivity", "onClick", "206", v);
        }
    };


    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeBanner();
            BehaviorLog.logClick("com/netease/cc/base/activity/BannerActivity", "onClick", "212", v);
        }
    };


    private void closeBanner() {
        finish();
    }


    // =============================================================================================
    // Web View Client
    // =============================================================================================

    public class BannerWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops any page whose certificate check fails from loading, instead of
            // proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (StringUtils.isNotEmpty(url)) {
                if (url.startsWith("cc://")) {
                    ToastUtil.showToast(BannerActivity.this,
                            AppResHelper.getString(R.string.text_not_support_url), Toast.LENGTH_SHORT);
                    return true;
                } else if (url.startsWith("mqqopensdkapi://")) {
                    return UITools.openUrl(BannerActivity.this, url, false);
                } else if (StringUtils.isNotEmpty(url) && url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                } else {
                    WebHelper.webViewLoadUrl(view, url);
                    return true;
                }
            }
            return false;
        }

        /**
         * Runs after every page load, so the title, share state and close button follow the
         * current page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            WebViewJavascriptBridge.onPageFinished(view);
            // Share text falls back to the page title only when no share title was given, and the
            // detail then copies it if also empty; e.g. no extras and a page titled Event give
            // both fields Event.
            if (StringUtils.isEmpty(shareTitle)) {
                shareTitle = StringUtils.isNotEmpty(view.getTitle()) ? view.getTitle() : "";
                if (StringUtils.isEmpty(shareDetail))
                    shareDetail = shareTitle;
            }

            String title;
            // A caller-supplied title wins over the page title; this also overwrites any text set
            // earlier by the JS onText callback.
            if(titleText == null)
                title = StringUtils.isNotEmpty(view.getTitle()) ? view.getTitle() : "";
            else
                title = titleText;
            titleView.setText(title);

            if (shareEnabled == 1) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
            updateCloseButton();
        }
    }


    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {


            // At 100 the bar hides; any lower value shows it again, so each new navigation shows
            // its progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    // =============================================================================================
    // Cross-platform Events
    // =============================================================================================
    private JsListenerAdapter webHelperListener = new JsListenerAdapter() {

        // A cancel from the page script closes this screen.
        @Override
        public void onCancel() {
            super.onCancel();

            finish();
        }


        // A title pushed from the page script; the next onPageFinished replaces it again.
        @Override
        public void onText(String text) {
            super.onText(text);

            if (titleView != null) {
                titleView.setText(text);
            }
        }

    };


    /**
     * Runs on a background thread. Rebuilds the assistant URL from the account id with the
     * ServerUrls format and, only when it equals linkUrl exactly, resets that account's unread
     * count; e.g. account 42 resets key PA42.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(PublicAccount publicAccount) {

        if (publicAccount == null)
            return;

        String oldUrl = String.format(ServerUrls.gameAssistantUrl, String.valueOf(publicAccount.accountId));

        if (StringUtils.isEmpty(oldUrl))
            return;

        if (!oldUrl.equals(linkUrl))
            return;

        final String key = "PA" + publicAccount.accountId;
        MessageListManager.getInstance().updateUnreadCount(key, 0);

    }

}
