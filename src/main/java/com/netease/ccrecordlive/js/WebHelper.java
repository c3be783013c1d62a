/*
 * Connects a web page in a WebView to native app features through a JavaScript bridge. The
 * constructor sets up the WebView's settings and user agent, creates the WebViewJavascriptBridge,
 * registers on the EventBus and starts watching window layout so it can report the soft-keyboard
 * height to the page. registerHandle then exposes every @JsMethod method to the page. Each handler
 * parses the page's JSON string and either answers through its ResponseCallback with JSON from
 * getResult/getErrorResult, or pushes an "onCallBack" message through the bridge. destroy must be
 * called to undo the EventBus registration and the layout listener and to tear down the WebView.
 */
package com.netease.ccrecordlive.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.ActEvent;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.cc.widget.ToastUtil;
import com.netease.cc.zhimaauth.RealNameAuthLauncher;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.cash.fragment.WebWithDrawFragment;
import com.netease.ccrecordlive.activity.cash.view.InputCompleteListener;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.main.LiveEntryHelper;
import com.netease.ccrecordlive.activity.withdrawauth.WithdrawAuthLauncher;
import com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.IntentPath;
import com.netease.ccrecordlive.controller.chat.AppController;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.holder.BooleanHolder;
import com.netease.ccrecordlive.holder.ObjectIntHolder;
import com.netease.ccrecordlive.js.model.ActConfigJsonModel;
import com.netease.ccrecordlive.js.model.JsKeyValue;
import com.netease.ccrecordlive.js.model.JsNamedCode;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.internal.Version;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Activity, the Context and the WebView until destroy clears them. Handlers that run
 * after destroy see those fields as null.
 */
public class WebHelper implements Serializable {
    private static final String TAG = "WebHelper";
    /**
     * sid/cid pairs the page subscribed to with registerService, checked by onEvent(ActEvent). A
     * cid of 0 matches every cid of that sid. Duplicate pairs are kept, so the page receives one
     * message per matching entry.
     */
    private final List<ActEvent> webEvent = new ArrayList<>();
    protected WebView webView;
    protected JsListener mWebHelperListener;
    protected PageDataListener mPageDataListener;
    /**
     * Created in the constructor and never reassigned here. Handlers push unsolicited messages
     * through it with callHandler("onCallBack", ...) and callResponse.
     */
    protected WebViewJavascriptBridge bridge;
    /**
     * 软键盘是否显示
     */
    private boolean mIsSoftKeyboardShowing = false;
    /**
     * 最初全屏高度
     */
    private int decorViewInitHeight = 0;
    /**
     * webview最初显示可视区域高度
     */
    private int webviewRealHeight = 0;
    /**
     * Kept in a field so destroy can remove this exact instance from the decor view's
     * ViewTreeObserver.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    /**
     * Written as the "code" field by getResult. getErrorResult also writes 0, the same value as
     * RESULT_ERROR.
     */
    protected static final int RESULT_ERROR = 0;
    protected static final int RESULT_OK = 1;
    /**
     * The Context passed in by the caller. It is used for package queries, toasts, starting
     * activities and the game-type check, and destroy sets it to null.
     */
    private Context context;
    /**
     * Taken from AppContext's currentActivity at construction, not from the context parameter. Its
     * window's visible frame is what the keyboard measurement reads.
     */
    protected Activity activity;
    /**
     * Posted after every global layout. It compares the window's visible height with the
     * keyboard-hidden baseline. Example: baseline 1800 and visible frame 1000 give a difference of
     * 800, which is above 1800/3 = 600, so the keyboard counts as shown. With a web view height of
     * 1600, kbheight is 800/1600 = 0.5.
     */
    private Runnable layoutChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // destroy nulls activity, so a run that was already queued ends here instead of
            // touching a released window.
            if (activity == null) {
                return;
            }
            Rect r = new Rect();
            // 判断软键盘的显示与隐藏要利用键盘与底部的距离来判断
            // 获取当前界面可视部分
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // 此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = decorViewInitHeight - (r.bottom - r.top);

            // 高度差超过最初高度的三分之一时认为键盘已显示
            boolean isShow = heightDifference > decorViewInitHeight / 3;
            // While the keyboard is judged hidden, schedule a baseline re-measure 100 ms later.
            // Any further global layout cancels it in onGlobalLayout, so a re-measure only happens
            // once layout has settled.
            if (!isShow) {
                MainThreadHandler.postDelayed(heightChangeRunnable, 100);
            }
            // This is the same as mIsSoftKeyboardShowing || isShow. It reports the hidden-to-shown
            // change, every layout while shown, and the shown-to-hidden change. When the keyboard
            // stays hidden, nothing is sent.
            if (mIsSoftKeyboardShowing
                    || (!mIsSoftKeyboardShowing && isShow)) {
                mIsSoftKeyboardShowing = isShow;
                // kbheight is sent as a fraction of the web view's resting height, not in pixels.
                float keyboardHeight = heightDifference * 1.0f / webviewRealHeight;
                // The fixed locale keeps %f using a '.' decimal separator, so the payload stays
                // valid JSON on devices whose locale formats numbers with a comma.
                bridge.callHandler("onCallBack",
                        String.format(Locale.CHINA, "{\"method\":\"updateCshowKeyboardHeight\",\"result\":{\"code\":0,\"kbvisibility\":%d,\"kbheight\":%f}}",
                                mIsSoftKeyboardShowing ? 1 : 0, keyboardHeight));
            }
        }
    };

    /**
     * Refreshes both baselines, but only while the keyboard is hidden, so they always describe the
     * keyboard-free layout. This keeps them current after the window or web view changes size, for
     * example on rotation.
     */
    private Runnable heightChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsSoftKeyboardShowing || activity == null || webView == null) {
                return;
            }
            // 获取可视区域
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            Rect rect = new Rect();
            webView.getGlobalVisibleRect(rect);
            // 获取软键盘隐藏时的可视区域高度
            decorViewInitHeight = r.bottom - r.top;
            // 获取webview静止状态下高度高度
            webviewRealHeight = rect.bottom - rect.top;
        }
    };

    /**
     * initLayoutChangeListener, called at the end, dereferences activity. So AppContext must
     * already have a current activity when the helper is constructed. The bridge is also built
     * with that activity rather than with the context parameter.
     */
    public WebHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        activity = AppContext.getInstance().currentActivity;
        bridge = new WebViewJavascriptBridge(AppContext.getInstance().currentActivity, webView);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The page sees the stock user agent followed by " cc_android_client" and the fields built
        // by getDefaultUserAgent. Pages can use this to detect the app.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " cc_android_client" + getDefaultUserAgent());
        // Mixed-content mode exists only from API 21. On older versions the WebView default is
        // left as it is.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Without this registration none of the @Subscribe onEvent methods would receive events.
        // destroy performs the matching unregister.
        EventBus.getDefault().register(this);
        initLayoutChangeListener();
    }

    /**
     * Resets the keyboard flag and takes the first baseline from the decor view's visible frame.
     * It records the web view's height on its first layout and attaches the global-layout listener
     * that drives layoutChangeRunnable.
     */
    private void initLayoutChangeListener() {
        // 控制键盘是否显示
        mIsSoftKeyboardShowing = false;
        // 判断键盘隐藏与现实
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Cancels any pending baseline re-measure so a baseline is not taken in the middle
                // of a keyboard transition. Posting, rather than running directly, makes the
                // measurement happen after the current layout pass.
                MainThreadHandler.removeCallbacks(heightChangeRunnable);
                MainThreadHandler.post(layoutChangeRunnable);
            }
        };

        // 获取可视区高度高度
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        decorViewInitHeight = r.bottom - r.top;
        // 获取webview高度
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only the first layout (while the height is still 0) is recorded here. Later
                // height changes reach webviewRealHeight through heightChangeRunnable.
                if (webviewRealHeight == 0) {
                    webviewRealHeight = bottom - top;
                }
            }
        });
        // A failure to attach is only logged. Keyboard height is then never reported, but the rest
        // of the helper still works.
        try {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        } catch (Exception ex) {
            Log.warn(TAG, ex, true);
        }
    }

    /**
     * Runs on the main thread. Each stored subscription whose sid equals the event's sid, and
     * whose cid is 0 or equal to the event's cid, forwards the event's text to the page as
     * "onRecvServiceData". Example: a stored (10, 0) matches an event (10, 5), a stored (10, 3)
     * does not, and holding both (10, 0) and (10, 5) sends the event twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActEvent event) {
        for (ActEvent web : webEvent) {
            if (web.sid == event.sid && (web.cid == 0 || web.cid == event.cid)) {
                bridge.callHandler("onRecvServiceData", event.toString());
            }
        }
    }

    /**
     * Unregisters from the EventBus first so no events reach the bridge after it is marked
     * destroyed. Then it tears down the WebView, drops both listeners and finally removes the
     * layout listener. activity and context are cleared inside the try, after the listener
     * removal.
     */
    public void destroy() {
        Log.warn("WebViewHelper", "web helper destroy", false);
        EventBus.getDefault().unregister(this);
        bridge.setDestroy(true);
        WebHelper.destroyWebView(webView);
        mPageDataListener = null;
        mWebHelperListener = null;
        try {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
            activity = null;
            context = null;
        } catch (Exception ex) {
            Log.warn(TAG, ex, true);
        }
    }

    /**
     * This listener receives the close, visibility, size, title and half-size calls made by the
     * handlers. Handlers skip the call when it is null.
     */
    public void setWebHelperListener(JsListener webHelperListener) {
        this.mWebHelperListener = webHelperListener;
    }

    public void registerHandle() {
        if (bridge != null) {
            bridge.registerHandler(this);
        }
    }

    /**
     * Builds {"code":code,"message":message} and adds "data" only when data is non-null. Example:
     * getResult(1, "ok", null) gives {"code":1,"message":"ok"}. If building the JSON throws, it
     * returns an empty string instead.
     */
    protected String getResult(int code, String message, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            if (data != null) {
                jsonObject.put("data", data);
            }
        } catch (JSONException e) {
            Log.warn("WebViewHelper", e, true);
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Always uses code 0. Unlike getResult, it returns whatever JSON was built even after an
     * exception. It is static so static code can use it too.
     */
    protected static String getErrorResult(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 0);
            jsonObject.put("message", message);
        } catch (JSONException e) {
            Log.warn("WebViewHelper", e, true);
        }
        return jsonObject.toString();
    }

    /**
     * Removes the "searchBoxJavaBridge_" interface, but only on API 11 to 16. On other versions it
     * does nothing.
     */
    @SuppressLint("NewApi")
    public static void fixWebViewLeak(WebView webView) {
        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 17) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    /**
     * Loads an empty page, clears history and cache, detaches the view from its parent, then calls
     * destroy. A null view is ignored.
     */
    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.clearCache(true);
            // The cast assumes the parent is a ViewGroup, which holds for views placed in a
            // layout.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    /**
     * Does nothing when the view or the url is null. Exceptions from the load are logged and not
     * rethrown.
     */
    public static void webViewLoadUrl(WebView webView, String url) {
        if (webView != null && url != null) {
            try {
                fixWebViewLeak(webView);
                webView.loadUrl(url);
            } catch (Exception ex) {
                Log.warn("WebViewHelper", ex, true);
            }
        }
    }

    /**
     * Expects {"sid":..,"cid":..}. Missing keys read as 0, and the values are narrowed to short,
     * so 40000 becomes -25536. Empty data produces no reply at all. Bad JSON replies with
     * getErrorResult("JSONException").
     */
    @JsMethod
    public void registerService(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            JSONObject JObject;
            try {
                JObject = new JSONObject(data);
                short sid = (short) JObject.optInt("sid");
                short cid = (short) JObject.optInt("cid");
                ActEvent event = new ActEvent(sid, cid, null);
                webEvent.add(event);
                responseCallback.onResponse(getResult(RESULT_OK, " ", null));
            } catch (JSONException e) {
                Log.warn("WebViewHelper", e, true);
                responseCallback.onResponse(getErrorResult("JSONException"));
            }
        }
    }

    /**
     * The content of data is ignored, but it must be non-empty, otherwise nothing is cleared and
     * no reply is sent.
     */
    @JsMethod
    public void unregisterAllService(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            webEvent.clear();
            responseCallback.onResponse(getResult(RESULT_OK, "ok", null));
        }
    }

    /**
     * Uses the same matching rule as onEvent, so cid 0 removes every subscription for that sid.
     * Matches are collected into a separate list first, because removing from webEvent while
     * iterating over it would throw ConcurrentModificationException.
     */
    @JsMethod
    public void unregisterService(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject JObject = new JSONObject(data);
                short sid = (short) JObject.optInt("sid");
                short cid = (short) JObject.optInt("cid");
                List<ActEvent> list = new ArrayList<>();
                for (ActEvent event : webEvent) {
                    if (sid == event.sid && (cid == 0 || cid == event.cid)) {
                        list.add(event);
                    }
                }
                webEvent.removeAll(list);
                responseCallback.onResponse(getResult(RESULT_OK, " ", null));
            } catch (JSONException e) {
                Log.warn("WebViewHelper", e, true);
                responseCallback.onResponse(getErrorResult("JSONException"));
            }
        }
    }

    /**
     * Copies every key of the required "params" object into a JsonData and sends it through
     * TcpClient, with sid and cid passed twice. No reply is ever sent to the page. A missing or
     * non-object "params" makes getJSONObject throw, and the exception is only logged.
     */
    @JsMethod
    public void sendMsg(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject JObject = new JSONObject(data);
                short sid = (short) JObject.optInt("sid");
                short cid = (short) JObject.optInt("cid");
                JsonData jsonData = new JsonData();
                JSONObject jsonData2 = JObject.getJSONObject("params");
                for (Iterator<?> keys = jsonData2.keys(); keys.hasNext(); ) {
                    String key = keys.next().toString();
                    jsonData.mJsonData.put(key, jsonData2.opt(key));
                }
                Log.warn("WebViewHelper", String.format("sendMsg call back sid: %s, cid: %s, data: %s",
                        sid, cid, jsonData.toString()), false);
                TcpClient.getInstance(AppContext.getInstance()).sendMessage(
                        sid, cid, sid, cid, jsonData, true, true);
            } catch (JSONException e) {
                Log.warn("WebViewHelper", e, true);
            }
        }
    }

    /**
     * Posts a JsNamedCode holding the url and activityId, wrapped in an ObjectIntHolder with tag
     * 3, on the EventBus for a subscriber to handle. The page gets "ok" as soon as the event is
     * posted. Bad JSON is only logged and gets no reply.
     */
    @JsMethod
    public void openActivityPage(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject JObject = new JSONObject(data);
                String calllinkurl = JObject.optString("url");
                int calllinkid = JObject.optInt("activityId");
                ObjectIntHolder holder = new ObjectIntHolder(new JsNamedCode(calllinkurl, calllinkid), 3);
                EventBus.getDefault().post(holder);
                responseCallback.onResponse(getResult(RESULT_OK, "ok", null));
            } catch (JSONException e) {
                Log.warn("WebViewHelper", e, true);
            }
        }
    }

    /**
     * Replies with {"gametype":...}. The value comes from obtainGameType.
     */
    @JsMethod
    // String: {}
    public void getVideoGameType(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gametype", obtainGameType());
            responseCallback.onResponse(getResult(RESULT_OK, "ok", jsonObject));
        } catch (JSONException e) {
            Log.warn(TAG, e, true);
            responseCallback.onResponse(getErrorResult(""));
        }
    }

    /**
     * Returns -1 unless the helper was built with a LivingRoomActivity as its context. Otherwise
     * it returns the game type held by AppController.
     */
    private int obtainGameType() {
        if (context == null || !(context instanceof LivingRoomActivity)) {
            return -1;
        }
        return AppController.getInstance().gameType;
    }

    /**
     * Fills an ActConfigJsonModel and posts it on the EventBus. browser_style defaults to -1,
     * link_url is set only for a non-empty url, and fitKeyboard only when the key is present. A
     * non-boolean fitKeyboard makes getBoolean throw, which is logged, and then nothing is posted
     * or replied.
     */
    @JsMethod
    public void openActivityPageWithParameter(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject JObject = new JSONObject(data);
                String urlStr = JObject.optString("url");
                ActConfigJsonModel model = new ActConfigJsonModel();
                model.setAct_id(JObject.optInt("activity_id"));
                model.parameter = JObject.optJSONObject("parameter");
                int browser_style = JObject.optInt("browser_style", -1);
                model.browser_style = browser_style;
                if (urlStr != null && !"".equals(urlStr)) {
                    model.setLink_url(urlStr);
                }
                if (JObject.has("fitKeyboard")) {
                    model.fitKeyboard = JObject.getBoolean("fitKeyboard");
                }

                EventBus.getDefault().post(model);
                responseCallback.onResponse(getResult(RESULT_OK, "ok", null));
            } catch (JSONException e) {
                Log.warn(TAG, e, true);
            }
        }
    }

    /**
     * Routes to the live-setup flow only when an activity is current. data is ignored and no reply
     * is sent.
     */
    @JsMethod
    public void openPlayLiveSettingView(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            if (AppContext.getInstance().currentActivity != null) {
                LiveEntryHelper.routeAfterLogin();
            }
        } catch (Exception e) {
            Log.warn("WebViewHelper", e, true);
        }
    }

    /**
     * A "hide" of 1 makes the close button invisible. Any other value, including a missing key,
     * makes it visible. The result goes back as an "onCallBack" message, not through
     * responseCallback.
     */
    @JsMethod
    public void hideCloseButton(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject JObject = new JSONObject(data);
                int hide = JObject.optInt("hide", 0);
                if (mWebHelperListener != null) {
                    mWebHelperListener.onVisibilityChanged(hide != 1);
                }
                bridge.callHandler("onCallBack", String.format("{\"method\":\"hideCloseButton\",\"result\":{\"code\":%d}}", RESULT_OK));
            } catch (JSONException e) {
                Log.warn("WebViewHelper", e, true);
                bridge.callHandler("onCallBack", String.format("{\"method\":\"hideCloseButton\",\"result\":{\"code\":%d}}", RESULT_ERROR));
            }
        }
    }

    /**
     * Has no empty check on data, unlike most handlers. A missing "size" object returns silently.
     * Width and height default to 0. No reply is sent in any case.
     */
    @JsMethod
    public void setSize(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject sizeJson = jsonObject.optJSONObject("size");
            if (sizeJson == null) {
                return;
            }
            int width = sizeJson.optInt("width");
            int height = sizeJson.optInt("height");
            if (mWebHelperListener != null) {
                mWebHelperListener.onSizeChanged(width, height);
            }
        } catch (JSONException e) {
            Log.warn("WebViewHelper", "setSize error", e, true);
        }
    }

    /**
     * Replies only when a listener is set. Without one, the page gets no response and nothing
     * closes.
     */
    @JsMethod
    public void closeWebView(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (mWebHelperListener != null) {
            mWebHelperListener.onCancel();
            responseCallback.onResponse(getResult(RESULT_OK, "ok", null));
        }
    }

    /**
     * Alias of closeWebView, kept so pages that call "close" still work.
     */
    @Deprecated
    @JsMethod
    public void close(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        closeWebView(data, responseCallback);
    }

    /**
     * Alias of closeWebView, kept so pages that call "closeGameView" still work.
     */
    @Deprecated
    @JsMethod
    public void closeGameView(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        closeWebView(data, responseCallback);
    }

    /**
     * Needs a current activity, otherwise it returns without a reply. It opens the url in
     * BannerActivity with the page's title used for both title extras, sharing turned off, an
     * empty picture and description, and the close button hidden. No reply is sent.
     */
    @JsMethod
    public void openPageWithShare(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            if (AppContext.getInstance().currentActivity == null) {
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject(data);
                String linkurl = jSONObject.optString("url");
                jSONObject.optInt("share_enabled");
                jSONObject.optString("picurl");
                String title = jSONObject.optString("title");
                Intent intent = new Intent(AppContext.getInstance().currentActivity, BannerActivity.class);
                intent.putExtra("linkurl", linkurl);
                intent.putExtra("intentpath", IntentPath.REDIRECT_APP);
                intent.putExtra("share_enabled", false);
                intent.putExtra("title_text", title);
                intent.putExtra("picurl", "");
                intent.putExtra("title", title);
                intent.putExtra("description", "");
                intent.putExtra("btn_close_visible", false);
                AppContext.getInstance().currentActivity.startActivity(intent);
            } catch (JSONException e) {
                Log.warn("WebViewHelper", e, true);
            }
        }
    }

    /**
     * Replies with the app's version code under "version".
     */
    @JsMethod
    public void getVersion(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        JSONObject version = new JSONObject();
        try {
            version.put("version", DeviceUtils.getVersionCode(AppContext.getInstance()));
            responseCallback.onResponse(getResult(RESULT_OK, "ok", version));
        } catch (JSONException e) {
            Log.warn("WebViewHelper", e, true);
        }
    }

    /**
     * Starts the real-name check. data is ignored and no reply is sent.
     */
    @JsMethod
    public void openIdentityVerifyView(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        RealNameAuthUtil.startZhimaAuthCheck();
    }

    /**
     * "type" 0 shows or hides the system keyboard on the web view, depending on "show". Type 1
     * opens JsInputDialogFragment with the id, content, hint and style, but only when the web
     * view's context is a FragmentActivity. Other types do nothing but still get "ok". Text typed
     * into the dialog comes back through onEvent(JsKeyValue).
     */
    @JsMethod
    public void showKeyboard(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean show = jsonObject.optBoolean("show"); //是否需要显示键盘
            int kbType = jsonObject.optInt("type");
            String id = jsonObject.optString("id");
            String value = jsonObject.optString("content");
            String hint = jsonObject.optString("hint");
            int num = jsonObject.optInt("style");//输入键盘样式

            if (kbType == 0) { //软键盘
                if (show) {
                    SoftKeyboardListener.showSoftKeyboard(webView);
                } else {
                    SoftKeyboardListener.hideSoftKeyboard(webView);
                }
            } else if (kbType == 1 && webView.getContext() instanceof FragmentActivity) { //输入键盘
                FragmentManager manager = ((FragmentActivity) webView.getContext()).getSupportFragmentManager();
                new JsInputDialogFragment().showInput(manager, id, value, hint, num);
            }
            responseCallback.onResponse(getResult(RESULT_OK, "ok", null));
        } catch (JSONException ex) {
            Log.warn("WebHelper", ex, true);
        }
    }

    /**
     * Runs on a background thread. It sends the dialog's input to the page as
     * {"code":0,"method":"showKeyboard","result":{"id","content"}}, where the code is taken from
     * RESULT_ERROR. A null key or value is sent as an empty string.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final JsKeyValue holder) {
        if (holder == null) {
            return;
        }

        final String id = holder.key == null ? "" : holder.key;
        final String content = holder.value == null ? "" : holder.value;
        if (bridge != null) {
            try {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("code", RESULT_ERROR);
                jsonObject1.put("method", "showKeyboard");
                JSONObject inputJsonObj = new JSONObject();
                inputJsonObj.put("id", id);
                inputJsonObj.put("content", content);
                jsonObject1.put("result", inputJsonObj);
                bridge.callHandler("onCallBack", jsonObject1.toString());
            } catch (JSONException ex) {
                Log.warn("JsInputCallBack error : " + ex.getMessage(), true);
            }
        }
    }

    /**
     * "imei" and "oaid" are always empty strings. "cpu" is the Arrays.toString form of the
     * supported ABIs, such as "[arm64-v8a, armeabi-v7a]".
     */
    @JsMethod
    public void getDeviceInfo(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        JSONObject device = new JSONObject();
        try {
            device.put("device", DeviceUtils.getManufacturerAndModel()); // 设备型号
            device.put("os", "Android " + DeviceUtils.getOsVersion()); // 系统版本
            device.put("imei", ""); // imei
            device.put("oaid", "");
            device.put("android_id", DeviceUtils.getAndroidId(AppContext.getInstance())); // android_id
            device.put("hardware_brand", Build.BRAND); // 硬件品牌
            device.put("manufacturer", Build.MANUFACTURER); // 硬件厂商
            device.put("cpu", Arrays.toString(Build.SUPPORTED_ABIS)); // cpu
            device.put("network", NetworkUtil.getNetworkName(AppContext.getInstance())); // 当前网络类型
            responseCallback.onResponse(getResult(RESULT_OK, "ok", device));
        } catch (JSONException e) {
            Log.warn("WebViewHelper", e, true);
        }
    }

    /**
     * Sends the current user's uid, nickname and avatar url. "ptype" is always 2.
     */
    @JsMethod
    public void getAnchorInfo(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            JSONObject track = new JSONObject();
            track.put("uid", UInfoController.getInstance().uid); // 用户UID
            track.put("nick", UserSettings.getUserNickName()); // 用户昵称
            track.put("purl", UserSettings.getAvatarUrl()); // 用户头像
            track.put("ptype", 2);
            responseCallback.onResponse(getResult(RESULT_OK, "ok", track));
        } catch (JSONException e) {
            Log.warn("WebViewHelper", e, true);
        }
    }

    /**
     * When logged out, replies with getErrorResult(""), which is code 0 with an empty message.
     * When logged in, the reply holds the account identifiers and the ticket and coin balances
     * read from UserSettings and UInfoController.
     */
    @JsMethod
    public void getUserStatus(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        JSONObject userstatus = new JSONObject();
        try {
            if (LoginManager.getInstance().isLoggedIn()) {
                userstatus.put("uid", UInfoController.getInstance().uid);
                userstatus.put("ccid", UInfoController.getInstance().ccid);
                userstatus.put("nickname", UserSettings.getUserNickName());
                userstatus.put("ptype", 2);
                userstatus.put("purl", UserSettings.getAvatarUrl());
                userstatus.put("urs", UInfoController.getInstance().urs);
                userstatus.put("cticket", UserSettings.getUserCTicket());
                userstatus.put("cticket_free", UserSettings.getUserCTicketBase());
                userstatus.put("cticket_paid", UserSettings.getUserCTicketBonus());
                userstatus.put("diamondcoin", UserSettings.getUserDiamondCoin());
                userstatus.put("goldcoin", UserSettings.getUserGoldCoin());
                userstatus.put("silvercoin", UserSettings.getUserSilverCoin());
                userstatus.put("login_phone_number", UserSettings.getUserSession());
                responseCallback.onResponse(getResult(RESULT_OK, "ok", userstatus));
            } else {
                responseCallback.onResponse(getErrorResult(""));
            }
        } catch (JSONException e) {
            Log.warn(TAG, e, true);
        }
    }

    // 显示确认对话框
    @JsMethod
    public void alert(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            JSONObject JObject;
            try {
                JObject = new JSONObject(data);
                String text = JObject.optString("text");
                String btn1 = JObject.optString("btn1");
                String btn2 = JObject.optString("btn2");
                final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);
                dialogBuilder.setDismissible(true).setTouchOutsideCancelable(true)
                        .setDialogTitle(null)
                        .setMessage(text)
                        .setPositiveButton(btn1)
                        .setPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                                if (bridge != null) {
                                    bridge.callHandler("onCallBack", String.format("{\"method\":\"alert\",\"result\":{\"value\":%d}}", 1));
                                }
                                BehaviorLog.logClick("com/netease/ccrecordlive/js/WebHelper", "onClick", "757", v);
                            }
                        });

                // A second button is added only when "btn2" is non-empty, so a one-button alert
                // can only report 1.
                if (StringUtils.isNotEmpty(btn2)) {
                    dialogBuilder.setNegativeButton(btn2).setNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            if (bridge != null) {
                                bridge.callHandler("onCallBack", String.format("{\"method\":\"alert\",\"result\":{\"value\":%d}}", 0));
                            }
                            BehaviorLog.logClick("com/netease/ccrecordlive/js/WebHelper", "onClick", "767", v);
                        }
                    });
                }
                dialogBuilder.show();
                responseCallback.onResponse(getResult(RESULT_OK, "ok", null));
            } catch (JSONException e) {
                Log.warn("WebViewHelper", e, true);
            }
        }
    }

    /**
     * Opens the url in BannerActivity. "title_visibility" defaults to false when missing. No reply
     * is sent.
     */
    @JsMethod
    public void openPage(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            JSONObject JObject;
            try {
                JObject = new JSONObject(data);
                String calllinkurl = JObject.optString("url");
                boolean titleVisibility = JObject.optBoolean("title_visibility");
                Intent intent = new Intent(AppContext.getInstance().currentActivity, BannerActivity.class);
                intent.putExtra("linkurl", calllinkurl);
                intent.putExtra("title_visibility", titleVisibility);
                intent.putExtra("intentpath", IntentPath.REDIRECT_APP);
                AppContext.getInstance().currentActivity.startActivity(intent);
            } catch (JSONException e) {
                Log.warn("WebViewHelper", e, true);
            }
        }
    }

    /**
     * Replies with the room template stored in AppContext, under "moduletype".
     */
    @JsMethod
    // String: {}
    public void getRoomModuleType(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        int moduleType = AppContext.getInstance().currentRoomTemplate;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("moduletype", moduleType);
            responseCallback.onResponse(getResult(RESULT_OK, "ok", jsonObject));
        } catch (JSONException e) {
            Log.warn("getRoomModuleType", String.format("data from web: %s", data), e, true);
            responseCallback.onResponse(getErrorResult(""));
        }
    }

    /**
     * Passes "submitted" (false when missing) to the real-name launcher when an activity is
     * current. No reply is sent.
     */
    @JsMethod
    // String: {"submitted": true or false}
    public void goAuthentication(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            JSONObject callJson = new JSONObject(data);
            boolean submitted = callJson.optBoolean("submitted");
            if (AppContext.getInstance().currentActivity != null) {
                RealNameAuthLauncher.startRealNameAuthWithType(AppContext.getInstance().currentActivity, submitted);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "goAuthentication error : " + ex, true);
        }
    }

    /**
     * Needs a non-empty user token, a current activity that is not destroyed, and that activity
     * being a FragmentActivity; otherwise it returns silently. "rmb" stays a string and defaults
     * to "0". When the dialog reports complete input, the web view goes back one page if it can.
     * No reply is sent.
     */
    @JsMethod
    // String: {"rmb": 金额（元）}
    public void popupIncomeVerificationCodeView(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        String token = UserSettings.getUserToken();
        if (!StringUtils.isNotEmpty(token)) {
            return;
        }
        try {
            JSONObject callJson = new JSONObject(data);
            String rmb = callJson.optString("rmb", "0");
            Activity activity = AppContext.getInstance().currentActivity;
            if (activity == null || activity.isDestroyed() || !(activity instanceof FragmentActivity)) {
                return;
            }
            FragmentDialogUtils.showDialogWithDefaults((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), WebWithDrawFragment.newInstance(token, rmb, webView.getUrl(), new InputCompleteListener() {
                @Override
                public void onInputComplete() {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                }

                @Override
                public void onInputIncomplete() {

                }
            }));
        } catch (JSONException ex) {
            Log.e(TAG, "popupIncomeVerificationCodeView error : " + ex, true);
        }
    }

    /**
     * Runs the real-name state check on the main thread. Its callback finishes the helper's
     * context when that context is an Activity.
     */
    @JsMethod
    public void goZhimaAuthentication(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                RealNameAuthLauncher.checkRealNameState(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread and answers the page's goSubmitIdInfo call. A false flag is sent as
     * 1 and a true flag as 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanHolder booleanHolder) {
        int pass = 0;
        if (!booleanHolder.flag) {
            pass = 1;
        }
        bridge.callResponse("goSubmitIdInfo", pass);
    }


    /**
     * Parses data into WithdrawAuthInfo and starts the withdraw-auth flow. The outcome reaches the
     * page later through onEvent(BooleanHolder), not through responseCallback.
     */
    @JsMethod
    // String: {}
    public void goSubmitIdInfo(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        WithdrawAuthInfo info = WithdrawAuthInfo.parseFromJsonStr(data);
        WithdrawAuthLauncher.start(context, info);
    }

    /**
     * Appends platform, device-id prefix, app version name, uid ("0" when the uid is null), an app
     * tag and OkHttp's user-agent string. The constructor adds the result to the WebView's user
     * agent.
     */
    private String getDefaultUserAgent() {
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(String.format(" Platform/Android SN/%s APP_VERSION/%s USER_UID/%s app/cc_record OKHTTP/%s",
                DeviceUtils.getDeviceIdPrefix3(), DeviceUtils.getVersionName(AppContext.getInstance()),
                UInfoController.getInstance().uid == null ? "0" : UInfoController.getInstance().uid, Version.userAgent()));
        return userAgent.toString();
    }

    /**
     * 获取用户角色
     */
    @JsMethod
    public void getUserRole(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        responseCallback.onResponse("{\"code\":0,\"result\":{\"role\":600}}");
    }

    /**
     * webview 正在半屏和全屏状态的接口
     */
    @JsMethod
    public void webSizeChanged(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                boolean isHalfSize = jsonObject.optBoolean("isHalfSize");
                if (mWebHelperListener != null) {
                    mWebHelperListener.onFocusChanged(isHalfSize);
                }
            } catch (JSONException ex) {
                Log.warn(TAG, ex, true);
            }
        }

    }

    /**
     * 打开APP
     */
    @JsMethod
    public void forceOpenApp(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                if (forceOpenApp(context, data)) {
                    bridge.callHandler("onCallBack", String.format("{\"method\":\"forceOpenApp\",\"result\":{\"code\":%d}}", RESULT_OK));
                } else {
                    bridge.callHandler("onCallBack", String.format("{\"method\":\"forceOpenApp\",\"result\":{\"code\":%d}}", RESULT_ERROR));
                }
            } catch (JSONException e) {
                Log.warn("forceOpenApp", String.format("data from web: %s", data), e, true);
                bridge.callHandler("onCallBack", String.format("{\"method\":\"forceOpenApp\",\"result\":{\"code\":%d}}", RESULT_ERROR));
            }
        }
    }

    /**
     * When "appUrl" resolves to an installed activity, it launches it, after a confirm dialog if
     * "tips" is given, and replies installed_app 1. Otherwise it opens "webUrl" in BannerActivity
     * unless "notOpenWebPage" is 1, and replies installed_app 0.
     */
    @JsMethod
    public void openApp(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject JObject = new JSONObject(data);
                String appUrl = JObject.optString("appUrl");
                String web = JObject.optString("webUrl");
                String tips = JObject.optString("tips");
                int notOpenWeb = JObject.optInt("notOpenWebPage", 0);
                if (StringUtils.isNotEmpty(appUrl) && context != null) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                    final PackageManager packageManager = context.getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                    // queryIntentActivities lists the activities that can handle the VIEW intent
                    // for appUrl. An empty list means no app claims that URL.
                    if (!list.isEmpty()) { // 存在对应app
                        if (StringUtils.isNotEmpty(tips)) {
                            final NiftyDialogBuilder dialog = new NiftyDialogBuilder(context, R.style.dialog_tran_no_statusBar);
                            UITools.showDialogWithButtons(dialog, null, tips, AppResHelper.getString(R.string.btn_cancle), new AbsDebounceOnClickListener() {
                                        @Override
                                        public void onDebouncedClick(View v) {
                                            dialog.dismiss();
                                            BehaviorLog.logClick("com/netease/ccrecordlive/js/WebHelper", "onSingleClick", "983", v);
                                        }
                                    }, AppResHelper.getString(R.string.btn_confirm),
                                    new AbsDebounceOnClickListener() {
                                        @Override
                                        public void onDebouncedClick(View v) {
                                            dialog.dismiss();
                                            // Checks again at click time, so an app removed while
                                            // the dialog was open is not launched.
                                            final List<ResolveInfo> l = packageManager.queryIntentActivities(intent, 0);
                                            if (!l.isEmpty()) { // 存在对应app
                                                context.startActivity(intent);
                                            }
                                            BehaviorLog.logClick("com/netease/ccrecordlive/js/WebHelper", "onSingleClick", "988", v);
                                        }
                                    }, true).show();
                        } else {
                            final List<ResolveInfo> l = packageManager.queryIntentActivities(intent, 0);
                            if (!l.isEmpty()) { // 存在对应app
                                context.startActivity(intent);
                            }
                        }
                        // installed_app 1 is sent at once, whichever button the user later picks
                        // in the tips dialog.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("installed_app", 1);
                        responseCallback.onResponse(getResult(RESULT_OK, "ok", jsonObject));
                        // Returning here keeps the web fallback below from also opening when the
                        // app exists.
                        return;
                    }
                }
                // 无对应APP或者没有appUrl
                if (notOpenWeb != 1 && StringUtils.isNotEmpty(web)) {
                    final Intent intent = new Intent(context, BannerActivity.class);
                    intent.putExtra("linkurl", web);
                    intent.putExtra("intentpath", IntentPath.REDIRECT_APP);
                    context.startActivity(intent);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("installed_app", 0);
                responseCallback.onResponse(getResult(RESULT_OK, "ok", jsonObject));
            } catch (JSONException e) {
                Log.warn("openApp", String.format("data from web: %s", data), e, true);
                responseCallback.onResponse(getErrorResult(""));
            }
        }
    }

    /**
     * Replies installed_app 1 or 0 from the static check, always with RESULT_OK. Bad JSON inside
     * the static helper simply counts as not installed.
     */
    @JsMethod
    //String: {"appUrl":第三方app对应的AppUrl}
    public void checkAppInstalled(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                boolean installApp = checkAppInstalled(context, data);
                if (installApp) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("installed_app", 1);
                    responseCallback.onResponse(getResult(RESULT_OK, "ok", jsonObject));
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("installed_app", 0);
                    responseCallback.onResponse(getResult(RESULT_OK, "ok", jsonObject));
                }
            } catch (JSONException e) {
                Log.warn("checkAppInstalled", String.format("data from web: %s", data), e, true);
                responseCallback.onResponse(getErrorResult(""));
            }
        }
    }

    /**
     * Opens the url outside the app. Empty data is ignored and no reply is sent in any case.
     */
    @JsMethod
    //String: {"url":跳转页面的URL地址}
    public void openSystemBrowser(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            openSystemBrowser(context, data);
        }
    }

    /**
     * Returns true only when "appUrl" is non-empty and the app-level PackageManager finds at least
     * one activity for a VIEW intent on it. It returns false for empty data, a missing appUrl or
     * bad JSON.
     */
    public static boolean checkAppInstalled(Context context, String data) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jSONObject = new JSONObject(data);
                String appUrl = jSONObject.optString("appUrl");
                if (StringUtils.isNotEmpty(appUrl)) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                    PackageManager pm = AppContext.getInstance().getPackageManager();
                    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                    return list != null && !list.isEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Starts an ACTION_VIEW intent on "url" from the given context. A missing url becomes an empty
     * string, so the intent carries an empty Uri.
     */
    public static void openSystemBrowser(Context context, String data) {
        try {
            JSONObject jSONObject = new JSONObject(data);
            String url = jSONObject.optString("url");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike checkAppInstalled, it throws JSONException to the caller. It queries through the
     * given context's PackageManager but starts the activity from AppContext's current activity.
     * FLAG_ACTIVITY_NEW_TASK is added before the start.
     */
    public static boolean forceOpenApp(Context context, String data) throws JSONException {
        JSONObject jSONObject = new JSONObject(data);
        String appUrl = jSONObject.optString("appUrl");
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list != null && !list.isEmpty()) {
            AppContext.getInstance().currentActivity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports a template click only when "id" is non-empty. Each optional field that is missing is
     * sent as "-2". No reply is sent.
     */
    @JsMethod
    //String: {"id":模板id（必须）,"template2"、"room2_id"、"sub2_id"、"info":缺省时为-2 (string)}
    public void clickLog(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            JSONObject jSONObject = new JSONObject(data);
            String templateId = jSONObject.optString("id");
            String template2 = jSONObject.optString("template2", "-2");
            String room2Id = jSONObject.optString("room2_id", "-2");
            String sub2Id = jSONObject.optString("sub2_id", "-2");
            String info = jSONObject.optString("info", "-2");
            if (StringUtils.isNotEmpty(templateId)) {
                ClickEventReporter.reportTemplate2Event(templateId, template2, room2Id, sub2Id, info);
            }
        } catch (JSONException e) {
            Logger.info("clickLog", String.format("data from web: %s", data), e);
        }
    }

    /**
     * Hands "title" (an empty string when missing) to the listener's onText. No reply is sent.
     */
    @JsMethod
    //String: {"title":传入的自定义的标题字符}
    public void setTitle(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            JSONObject jSONObject = new JSONObject(data);
            String title = jSONObject.optString("title");
            if (mWebHelperListener != null) {
                mWebHelperListener.onText(title);
            }
        } catch (JSONException e) {
            Logger.info("setTitle", String.format("data from web: %s", data), e);
        }
    }

    /**
     * Shows "text" as a toast, passing 1 as the duration. The result goes back as an "onCallBack"
     * message.
     */
    @JsMethod
    public void showToast(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jObject = new JSONObject(data);
                String content = jObject.optString("text");
                ToastUtil.showToast(context, content, 1);
                bridge.callHandler("onCallBack", String.format("{\"method\":\"showToast\",\"result\":{\"code\":%d}}", RESULT_OK));
            } catch (JSONException e) {
                Logger.info("showToast", String.format("data from web: %s", data), e);
                bridge.callHandler("onCallBack", String.format("{\"method\":\"showToast\",\"result\":{\"code\":%d}}", RESULT_ERROR));
            }
        }
    }

    /**
     * Copies "text" as plain text with an empty label and shows a success or failure toast. It
     * replies "ok" even when no clipboard service is available; only bad JSON gets the error
     * reply.
     */
    @JsMethod
    //String: {"text":复制的文本}
    public void copy2ClipBoard(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            JSONObject jSONObject = new JSONObject(data);
            String text = jSONObject.optString("text");
            ClipboardManager clipboard = (ClipboardManager) AppContext.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("", text);
                clipboard.setPrimaryClip(clip);
                ToastUtil.showToastRes(AppContext.getInstance(), R.string.txt_copy_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToastRes(AppContext.getInstance(), R.string.txt_copy_failure, Toast.LENGTH_SHORT);
            }
            responseCallback.onResponse(getResult(RESULT_OK, "ok", null));
        } catch (JSONException e) {
            Logger.info("copy2ClipBoard", String.format("data from web: %s", data), e);
            responseCallback.onResponse(getErrorResult(""));
        }
    }

    /**
     * Works with a null responseCallback. Without a web view it replies with the error result.
     */
    @JsMethod
    //String: {}
    public void refreshPage(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        if (webView != null) {
            webView.reload();
            if (responseCallback != null) {
                responseCallback.onResponse(getResult(RESULT_OK, "ok", null));
            }
        } else if (responseCallback != null) {
            responseCallback.onResponse(getErrorResult(""));
        }
    }

    /**
     * "width"/"px_width" and "height"/"px_height" carry the same values from AppResHelper.
     */
    @JsMethod
    public void getScreenSize(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("width", AppResHelper.getScreenWidth());
            jsonObject.put("height", AppResHelper.getScreenHeight());
            jsonObject.put("px_width", AppResHelper.getScreenWidth());
            jsonObject.put("px_height", AppResHelper.getScreenHeight());
            responseCallback.onResponse(getResult(RESULT_OK, "ok", jsonObject));
        } catch (JSONException e) {
            Logger.info("getScreenSize", String.format("data from web: %s", data), e);
            responseCallback.onResponse(getErrorResult(""));
        }
    }

    /**
     * Tags each entry "WebViewLog_" plus "logTag". "logLevel" 1 to 5 selects verbose through
     * error. Any other value, including a missing key (0), logs at debug. No reply is sent.
     */
    @JsMethod
    public void webViewLog(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                int logLevel = jsonObject.optInt("logLevel");
                String logTag = "WebViewLog_" + jsonObject.optString("logTag");
                String log = jsonObject.optString("log");
                switch (logLevel) {
                    case WEB_LOG_VERBOSE:
                        Logger.verbose(logTag, String.format("VERBOSE: %s", log));
                        break;
                    case WEB_LOG_DEBUG:
                        Logger.debug(logTag, String.format("DEBUG: %s", log));
                        break;
                    case WEB_LOG_INFO:
                        Logger.info(logTag, String.format("INFO: %s", log));
                        break;
                    case WEB_LOG_WARN:
                        Logger.warn(logTag, String.format("WARN: %s", log));
                        break;
                    case WEB_LOG_ERROR:
                        Logger.error(logTag, String.format("ERROR: %s", log));
                        break;
                    default:
                        Logger.debug(logTag, String.format("DEBUG: %s", log));
                }
            }
        } catch (Exception e) {
            Logger.info("webViewLog", e);
        }
    }

    /**
     * Replies with the code from getNetworkStatus(). The error path passes the exception message
     * as the reply message.
     */
    @JsMethod
    //String: {}
    public void getNetworkStatus(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", getNetworkStatus());
            responseCallback.onResponse(getResult(RESULT_OK, "ok", jsonObject));
        } catch (JSONException e) {
            Logger.info("getNetworkStatus", String.format("data from web: %s", data), e);
            responseCallback.onResponse(getErrorResult(e.getMessage()));

        }
    }

    /**
     * Maps NetworkUtil's type onto the page's codes: type 1 becomes 2, types 2 to 4 become 1, and
     * anything else becomes 0. Example: type 3 yields 1.
     */
    private int getNetworkStatus() {
        int networkType = NetworkUtil.getNetworkType(context);
        int status;
        // status: 网络状态，0代表未知，1代表蜂窝网络，2代表wifi
        switch (networkType) {
            case 1:
                status = 2;
                break;
            case 2:
            case 3:
            case 4:
                status = 1;
                break;
            default:
                status = 0;
                break;
        }
        return status;
    }

    /**
     * 将页面推送的数据交给页面数据监听者
     */
    @JsMethod
    public void cancelAccountSuccess(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        Logger.info(TAG, "cancelAccountSuccess data=" + data);
        JSONObject jsonObject = StringUtils.toJsonObject(data);
        if (mPageDataListener != null) {
            mPageDataListener.onPageData(jsonObject);
        }
        if (responseCallback != null) {
            responseCallback.onResponse(getResult(RESULT_OK, "ok", null));
        }
    }

    /**
     * 获取绑定手机号码
     */
    @JsMethod
    public void getBindPhone(String data, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", UserSettings.getUserToken());
            responseCallback.onResponse(getResult(RESULT_OK, "ok", jsonObject));

        } catch (JSONException e) {
            Logger.info(TAG, String.format("data from web: %s", data), e);
            responseCallback.onResponse(getErrorResult(e.getMessage()));

        }
    }

    /**
     * Only cancelAccountSuccess calls this listener. destroy clears it.
     */
    public void setPageDataDeliverListener(PageDataListener listener) {
        mPageDataListener = listener;
    }

    /**
     * Receives JSON objects that the page pushes through cancelAccountSuccess.
     */
    public interface PageDataListener {
        void onPageData(JSONObject jsonObject);
    }

    /**
     * The values a page sends as "logLevel" to webViewLog, from verbose (1) to error (5).
     */
    private static final int WEB_LOG_VERBOSE = 1;
    private static final int WEB_LOG_DEBUG = 2;
    private static final int WEB_LOG_INFO = 3;
    private static final int WEB_LOG_WARN = 4;
    private static final int WEB_LOG_ERROR = 5;
}
