/*
 * Robolectric tests build the in-app browser activities and the web dialog fragment. They then
 * inspect the WebView shadows to check which URL was loaded, what the bridge injects, and how the
 * close and back controls behave. Before each test the WebView SDK is forced onto the system
 * WebView, so page can cast the wrapper's getView to android.webkit.WebView and reach its shadow.
 * assertBackWalksHistoryAfterTheTitle is shared by two browser activities: one holds the SDK
 * wrapper and the other a system WebView directly.
 */
package com.netease.cc.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.cc.common.dialog.JsWebDialogFragment;
import com.netease.cc.utils.SchemeUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web screens and the web dialog: each loads its page and wires the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Before
    public void useSystemWebView() {
        // Must run before any activity builds its WebView, because page and the tests cast getView
        // to the system WebView class.
        QbSdk.forceSysWebView();
    }

    private static ShadowWebView page(WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    @Test
    public void bannerLoadsThePageAndItsBridgeSetsTheTitleAndCloses() throws Exception {
        Intent intent = BannerActivity.createIntent(AppContext.getInstance(), "http://127.0.0.1/act/index.html");
        ActivityController<BannerActivity> controller = Robolectric.buildActivity(BannerActivity.class, intent).setup();
        BannerActivity banner = controller.get();
        WebView webView = banner.findViewById(R.id.webview_banner);
        // The assertion uses startsWith rather than equals, so it still passes if the activity
        // appends to the URL.
        assertTrue(page(webView).getLastLoadedUrl().startsWith("http://127.0.0.1/act/index.html"));

        // No page really loads under Robolectric, so onPageFinished is called directly. The client
        // then loads a script defining the bridge object, and that script becomes the last loaded
        // URL.
        page(webView).getWebViewClient().onPageFinished((android.webkit.WebView) webView.getView(), "http://127.0.0.1/act/index.html");
        assertTrue(page(webView).getLastLoadedUrl().contains("window.WebViewJavascriptBridge = {"));

        // webHelper is private, so it is read by reflection in order to call its bridge handlers
        // the way page script would.
        java.lang.reflect.Field helperField = BannerActivity.class.getDeclaredField("webHelper");
        helperField.setAccessible(true);
        com.netease.ccrecordlive.js.WebHelper helper = (com.netease.ccrecordlive.js.WebHelper) helperField.get(banner);
        // The handler takes its arguments as a JSON string, and its title field is expected to
        // appear on the top bar.
        helper.setTitle("{\"title\":\"活动页\"}", null);
        assertEquals("活动页", ((TextView) banner.findViewById(R.id.text_toptitle)).getText().toString());
        // closeWebView is expected to finish the activity. The callback passed in does nothing.
        helper.closeWebView("{}", data -> { });
        assertTrue(banner.isFinishing());
    }

    @Test
    public void browserScreensLoadTheirUrl() {
        // The title and url extras choose the heading and the page. This activity's WebView is the
        // SDK wrapper, while the system browser below exposes an android.webkit.WebView directly.
        Intent x5 = new Intent(AppContext.getInstance(), BaseBrowserActivity.class)
                .putExtra("title", "协议").putExtra("url", "http://127.0.0.1/agreement.html");
        BaseBrowserActivity browser = Robolectric.buildActivity(BaseBrowserActivity.class, x5).setup().get();
        WebView webView = browser.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/agreement.html", page(webView).getLastLoadedUrl());

        Intent system = new Intent(AppContext.getInstance(), SystemBrowserActivity.class)
                .putExtra("title", "隐私").putExtra("url", "http://127.0.0.1/privacy.html");
        SystemBrowserActivity systemBrowser = Robolectric.buildActivity(SystemBrowserActivity.class, system).setup().get();
        android.webkit.WebView systemView = systemBrowser.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(systemView).getLastLoadedUrl());
    }

    @Test
    public void browsersTakeThePageTitleAndTheirBackButtonWalksTheHistory() {
        Intent system = new Intent(AppContext.getInstance(), SystemBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/privacy.html");
        SystemBrowserActivity systemBrowser = Robolectric.buildActivity(SystemBrowserActivity.class, system).setup().get();
        assertBackWalksHistoryAfterTheTitle(systemBrowser, systemBrowser.findViewById(R.id.webView));

        Intent x5 = new Intent(AppContext.getInstance(), BaseBrowserActivity.class)
                .putExtra("url", "http://127.0.0.1/privacy.html").putExtra("is_always_refresh", true);
        BaseBrowserActivity browser = Robolectric.buildActivity(BaseBrowserActivity.class, x5).setup().get();
        assertBackWalksHistoryAfterTheTitle(browser, (android.webkit.WebView) browser.webView.getView());
    }

    private static void assertBackWalksHistoryAfterTheTitle(BaseFragmentActivity screen, android.webkit.WebView webView) {
        // Two history entries give the WebView a page to go back to, so the back button is
        // expected to step back instead of closing the screen.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/privacy.html");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/more.html");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/more.html");
        // After onPageFinished, the top bar shows the WebView's own title.
        assertEquals(webView.getTitle(), ((TextView) screen.findViewById(R.id.text_toptitle)).getText().toString());

        screen.findViewById(R.id.btn_topback).performClick();
        assertFalse(screen.isFinishing());
        // One goBack call confirms that the click walked the history rather than finishing the
        // screen.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void webDialogShowsThePageAndThePageCanCloseIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JsWebDialogFragment dialog = JsWebDialogFragment.newInstance("http://127.0.0.1/act/dialog.html");
        SchemeUtils.showDialogIfAbsent(activity.getSupportFragmentManager(), dialog);
        // Idling the main looper runs the pending fragment transaction, so the dialog and its
        // views exist.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = dialog.getDialog().findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/act/dialog.html", page(webView).getLastLoadedUrl());

        dialog.getDialog().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the close click and another idle, the fragment is no longer attached.
        assertFalse(dialog.isAdded());
    }
}
