/*
 * Tests the native side of the web page bridge under Robolectric by replaying the calls listed in
 * a bundled HTML page. Each test builds a FragmentActivity that holds one WebView wrapped by
 * WebHelper. It hands a page call to the bridge's _handleMessageFromJs with a callback id of "cb_"
 * plus the handler name, drains the main looper, and then parses the last javascript: URL the
 * WebView loaded. Other tests watch side effects instead: started intents, toasts, dialogs,
 * fragments, EventBus posts, a local TCP backend or a loopback HTTP server. Idling the main looper
 * after each call lets posted work run before the last loaded URL is read.
 */
package com.netease.ccrecordlive.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.common.dialog.JsWebDialogFragment;
import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.activity.choose.ParameterConfigActivity;
import com.netease.ccrecordlive.activity.living.widget.AdPlugRelativeLayout;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowLog;

import standin.backend.Backend;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.ActEvent;
import com.netease.cc.utils.DeviceUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The JS bridge as a page meets it. Robolectric runs no JavaScript, so the test page shipped with
 * the tests (web/bridge_test_page.html) is read for its bridge calls, and each call is handed to
 * the native half the way the JS half (R.raw.webviewjavascriptbridge) hands it on:
 * _WebViewJavascriptBridge._handleMessageFromJs(data, null, null, callbackId, handlerName). What the
 * page gets back is the javascript: URL the bridge loads into the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {

    /**
     * Created in openPage and driven through pause, stop and destroy in closePage, so every test
     * gets a fresh activity.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private FrameLayout root;
    /**
     * Wraps a platform WebView; page() reaches it through getView() to read the URLs it has
     * loaded.
     */
    private WebView webView;
    private WebHelper webHelper;

    @Before
    public void openPage() {
        // page() casts getView() to android.webkit.WebView, which depends on the system WebView
        // being forced here before the WebView is built.
        QbSdk.forceSysWebView();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        webView = new WebView(activity);
        root = new FrameLayout(activity);
        root.addView(webView);
        activity.setContentView(root);
        webHelper = new WebHelper(activity, webView);
        // Registers the handlers once per test, before any page call is replayed through the
        // bridge.
        webHelper.registerHandle();
    }

    @After
    public void closePage() {
        // The helper is destroyed before the activity's lifecycle ends.
        webHelper.destroy();
        controller.pause().stop().destroy();
    }

    private ShadowWebView page() {
        // The shadow records each loadUrl, so getLastLoadedUrl gives the latest message the bridge
        // sent to the page.
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /**
     * Polls every 20 ms for at most 8000 ms, idling the main looper each time so main-thread
     * callbacks from background work can run; on timeout it returns quietly and leaves the next
     * assertion to fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs one page → native call. */
    private void sendFromPage(String handler, String data) {
        // The callback id is "cb_" plus the handler, so a getVersion call expects a reply whose
        // responseId is "cb_getVersion".
        webHelper.bridge._handleMessageFromJs(data, null, null, "cb_" + handler, handler);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one page → native call and returns the message the bridge then sends to the page. */
    private JSONObject callFromPage(String handler, String data) throws Exception {
        sendFromPage(handler, data);
        return lastMessageToPage();
    }

    private JSONObject lastMessageToPage() throws Exception {
        // Fails if nothing has been loaded since the call, or if the last load was not a bridge
        // message.
        String url = page().getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromJava('";
        assertTrue(url, url.startsWith(prefix));
        // Cuts off the fixed prefix and the trailing "');" so that only the escaped JSON argument
        // is left.
        String escaped = url.substring(prefix.length(), url.length() - "');".length());
        // Undoes the escaping of single quotes, double quotes and backslashes before parsing; for
        // example, the text {\"code\":1} becomes {"code":1}.
        return new JSONObject(escaped.replace("\\'", "'").replace("\\\"", "\"").replace("\\\\", "\\"));
    }

    /** The test page's bridge calls: the data it gives each method, by name. */
    private static final Map<String, String> PAGE = pageCalls();

    /**
     * The "\A" delimiter makes Scanner return the whole resource as one token. The regex then
     * takes each call('name', {...}); on one line, because "." does not match a newline, so a
     * call's data must fit on its line. LinkedHashMap keeps the page's order, and a repeated name
     * keeps only its last data.
     */
    private static Map<String, String> pageCalls() {
        InputStream in = WebHelperTest.class.getClassLoader().getResourceAsStream("web/bridge_test_page.html");
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        Map<String, String> calls = new LinkedHashMap<>();
        Matcher m = Pattern.compile("call\\('(\\w+)', (\\{.*\\})\\);").matcher(html);
        while (m.find()) {
            calls.put(m.group(1), m.group(2));
        }
        return calls;
    }

    @Test
    public void pageFinishedInstallsTheJsHalfOfTheBridge() {
        // A fresh client that is not attached to the WebView is enough here, because
        // onPageFinished loads the JS half straight into the view it is given.
        new JsWebViewClient().onPageFinished(webView, "http://127.0.0.1/page.html");
        String url = page().getLastLoadedUrl();
        assertTrue(url.startsWith("javascript:"));
        assertTrue(url.contains("window.WebViewJavascriptBridge = {"));
        assertTrue(url.contains("_handleMessageFromJava: handleMessageFromJava"));
    }

    @Test
    public void pagesAreToldTheyRunInTheApp() {
        String userAgent = webView.getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.contains(" cc_android_client") && userAgent.contains("app/cc_record"));
    }

    @Test
    public void bridgePagesFollowLinksInPlaceAndRefuseAppLinks() {
        JsWebViewClient client = new JsWebViewClient();
        // An http(s) link is loaded into the same WebView and reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1/next.html"));
        assertEquals("https://127.0.0.1/next.html", page().getLastLoadedUrl());
        // A cc: link is also consumed, but only with a toast; the last loaded URL stays the
        // previous page, which shows that no navigation took place.
        assertTrue(client.shouldOverrideUrlLoading(webView, "cc://room/1"));
        assertEquals("暂时不支持跳转", ShadowToast.getTextOfLatestToast());
        assertEquals("https://127.0.0.1/next.html", page().getLastLoadedUrl());
    }

    @Test
    public void testPageCallsAreAnswered() throws Exception {
        // getVersion replies on its callback id with code 1 and the app's version code as
        // data.version.
        JSONObject version = callFromPage("getVersion", PAGE.get("getVersion"));
        assertEquals("cb_getVersion", version.getString("responseId"));
        assertEquals(1, version.getJSONObject("responseData").getInt("code"));
        assertEquals(DeviceUtils.getVersionCode(AppContext.getInstance()),
                version.getJSONObject("responseData").getJSONObject("data").getInt("version"));

        // Nobody is logged in: code 0.
        JSONObject status = callFromPage("getUserStatus", PAGE.get("getUserStatus"));
        assertEquals("cb_getUserStatus", status.getString("responseId"));
        assertEquals(0, status.getJSONObject("responseData").getInt("code"));

        // showToast answers through a pushed onCallBack message whose data is a JSON string, not
        // through a responseId reply.
        JSONObject toast = callFromPage("showToast", PAGE.get("showToast"));
        assertEquals("来自网页的提示", ShadowToast.getTextOfLatestToast());
        assertEquals("onCallBack", toast.getString("handlerName"));
        assertEquals(1, new JSONObject(toast.getString("data")).getJSONObject("result").getInt("code"));

        JSONObject alert = callFromPage("alert", PAGE.get("alert"));
        assertEquals(1, alert.getJSONObject("responseData").getInt("code"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // openPage starts BannerActivity and passes the target URL in the linkurl extra.
        callFromPage("openPage", PAGE.get("openPage"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/act/page2.html", started.getStringExtra("linkurl"));
    }

    @Test
    public void unknownMethodAnswersNotImplemented() throws Exception {
        // An unknown handler still gets a reply on its own callback id, with code 0 and a fixed
        // message.
        JSONObject reply = callFromPage("noSuchMethod", "{}");
        assertEquals("cb_noSuchMethod", reply.getString("responseId"));
        assertEquals(0, reply.getJSONObject("responseData").getInt("code"));
        assertEquals("not implement", reply.getJSONObject("responseData").getString("message"));
    }

    @Test
    public void registeredServiceRelaysTcpPushToThePage() throws Exception {
        // After the page registers its service, an ActEvent with sid 6144 and cid 33 is pushed to
        // the page as onRecvServiceData, carrying the cid and the event's JSON.
        callFromPage("registerService", PAGE.get("registerService"));
        JsonData data = new JsonData();
        data.mJsonData.put("a", 1);
        EventBus.getDefault().post(new ActEvent((short) 6144, (short) 33, data));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject push = lastMessageToPage();
        assertEquals("onRecvServiceData", push.getString("handlerName"));
        JSONObject relayed = new JSONObject(push.getString("data"));
        assertEquals(33, relayed.getInt("cid"));
        assertEquals(1, relayed.getJSONObject("data").getInt("a"));

        // Another sid is not relayed.
        callFromPage("getVersion", PAGE.get("getVersion"));
        EventBus.getDefault().post(new ActEvent((short) 40, (short) 1, data));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cb_getVersion", lastMessageToPage().getString("responseId"));
    }

    /** What the page's listener in the host (the close button, the title, the size) is told. */
    static class HostListener extends JsListenerAdapter {
        /**
         * Keeps the calls in order as label:value; entries. hostListenerMethodsReachTheHost
         * compares the whole string, so the labels and the order must match it exactly.
         */
        final StringBuilder calls = new StringBuilder();

        @Override
        public void onText(String data) {
            calls.append("text:").append(data).append(';');
        }

        @Override
        public void onSizeChanged(int w, int h) {
            calls.append("size:").append(w).append('x').append(h).append(';');
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            calls.append("closeVisible:").append(visible).append(';');
        }

        @Override
        public void onFocusChanged(boolean focus) {
            // The focus callback is recorded as halfSize, the label the host test expects after
            // webSizeChanged.
            calls.append("halfSize:").append(focus).append(';');
        }

        @Override
        public void onCancel() {
            calls.append("cancel;");
        }
    }

    private HostListener listen() {
        HostListener listener = new HostListener();
        webHelper.setWebHelperListener(listener);
        return listener;
    }

    /**
     * Requires code 1 and returns the reply's data object, or null when the reply has no data.
     */
    private static JSONObject data(JSONObject reply) throws Exception {
        assertEquals(1, reply.getJSONObject("responseData").getInt("code"));
        return reply.getJSONObject("responseData").optJSONObject("data");
    }

    /**
     * In an onCallBack push, data is a JSON string that holds the called method and its result.
     */
    private static JSONObject callBackResult(JSONObject message, String method) throws Exception {
        assertEquals("onCallBack", message.getString("handlerName"));
        JSONObject call = new JSONObject(message.getString("data"));
        assertEquals(method, call.getString("method"));
        return call.getJSONObject("result");
    }

    public static class Posted {
        final java.util.List<Object> events = new java.util.ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.netease.ccrecordlive.holder.ObjectIntHolder holder) {
            events.add(holder);
        }

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.netease.ccrecordlive.js.model.ActConfigJsonModel model) {
            events.add(model);
        }
    }

    @Test
    public void unregisteredServiceIsNoLongerRelayed() throws Exception {
        // Registers two services, then has the page's unregisterService call remove only the sid
        // 6144 one; the sid 7000 one, which was registered with cid 0, still relays an event with
        // cid 2.
        callFromPage("registerService", "{\"sid\":6144,\"cid\":33}");
        callFromPage("registerService", "{\"sid\":7000,\"cid\":0}");
        data(callFromPage("unregisterService", PAGE.get("unregisterService")));
        JsonData payload = new JsonData();
        EventBus.getDefault().post(new ActEvent((short) 6144, (short) 33, payload));
        shadowOf(Looper.getMainLooper()).idle();
        // The unregister reply is still the last message, so the sid 6144 event was dropped.
        assertEquals("cb_unregisterService", lastMessageToPage().getString("responseId"));
        EventBus.getDefault().post(new ActEvent((short) 7000, (short) 2, payload));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onRecvServiceData", lastMessageToPage().getString("handlerName"));

        // unregisterAllService drops the remaining sid 7000 registration too.
        callFromPage("unregisterAllService", PAGE.get("unregisterAllService"));
        EventBus.getDefault().post(new ActEvent((short) 7000, (short) 2, payload));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cb_unregisterAllService", lastMessageToPage().getString("responseId"));
    }

    @Test
    public void activityPageOpensInTheLiveRoomsWebDialog() throws Exception {
        // The live room's AdPlugRelativeLayout opens the pages web pages ask for.
        AdPlugRelativeLayout plug = new AdPlugRelativeLayout(activity, null);
        // The layout opens its web dialog through this fragment manager, and the dialog is looked
        // up by its class's simple name.
        plug.setFragmentManager(activity.getSupportFragmentManager());
        root.addView(plug);
        data(callFromPage("openActivityPage", PAGE.get("openActivityPage")));
        JsWebDialogFragment dialog = (JsWebDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(JsWebDialogFragment.class.getSimpleName());
        // The page's URL reaches the dialog as its URL argument.
        assertEquals("http://127.0.0.1/act/1", dialog.getArguments().getString("URL"));
    }

    @Test
    public void activityPageWithParametersIsPostedForTheLiveRoom() throws Exception {
        Posted posted = new Posted();
        // The subscriber is removed in finally, because the default EventBus is shared and a
        // failure would otherwise leave it registered.
        EventBus.getDefault().register(posted);
        try {
            data(callFromPage("openActivityPageWithParameter", PAGE.get("openActivityPageWithParameter")));
            // The page's call posts an ActConfigJsonModel, which the test takes as the first
            // collected event.
            com.netease.ccrecordlive.js.model.ActConfigJsonModel model = (com.netease.ccrecordlive.js.model.ActConfigJsonModel) posted.events.get(0);
            assertEquals("http://127.0.0.1/act/2", model.getLink_url());
            assertTrue(model.fitKeyboard);
        } finally {
            EventBus.getDefault().unregister(posted);
        }
    }

    @Test
    public void pageMessageGoesToTheServer() throws Exception {
        Backend backend = Backend.start(0, 0);
        try {
            List<JSONObject> received = new CopyOnWriteArrayList<>();
            // Records every TCP request the backend receives for sid 6144 and cid 88.
            backend.onTcp(6144, 88, (session, request) -> received.add(request));
            // The debug IP and port settings point the app's TCP connection at the local backend.
            AppContext.getInstance().getSharedPreferences("com.netease.cc.app.setting", android.content.Context.MODE_PRIVATE).edit()
                    .putString("debugTcpConnectIp", "127.0.0.1").putInt("debugTcpConnectPort", backend.tcpPort()).commit();
            // Closing the client and clearing the connecting flag makes connect open a new
            // connection that uses these settings.
            TcpClient.getInstance().close();
            TcpConnectionController.resetConnecting();
            TcpConnectionController.getInstance().connect(AppContext.getInstance());
            // Waits until a session exists and its device is set, so that sendMsg is only sent on
            // a connection that is ready.
            waitFor(() -> !backend.sessions().isEmpty() && backend.sessions().get(0).device != null);
            sendFromPage("sendMsg", PAGE.get("sendMsg"));
            waitFor(() -> !received.isEmpty());
            assertEquals("来自网页", received.get(0).getString("text"));
        } finally {
            TcpClient.getInstance().close();
            backend.stop();
        }
    }

    @Test
    public void playLiveSettingOpensTheLiveSetup() {
        sendFromPage("openPlayLiveSettingView", PAGE.get("openPlayLiveSettingView"));
        assertEquals(ParameterConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clickIsReportedToTheLogServer() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free loopback port; the handler records the raw query
        // plus the body, so data= is found whether the report is sent as a GET or a POST.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/query", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery() + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ServerUrls.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
            sendFromPage("clickLog", PAGE.get("clickLog"));
            waitFor(() -> !queries.isEmpty());
            // The data parameter is URL-decoded and then Base64-decoded with flag 0, the default
            // alphabet, into fields joined by ",,".
            Matcher data = Pattern.compile("data=([^&]+)").matcher(queries.get(0));
            assertTrue(queries.get(0), data.find());
            String fields = new String(android.util.Base64.decode(java.net.URLDecoder.decode(data.group(1), "UTF-8"), 0), StandardCharsets.UTF_8);
            assertTrue(fields, fields.startsWith("id=clk_web_1,,") && fields.contains(",,info=banner,,"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pageLogGoesToTheAppLog() {
        sendFromPage("webViewLog", PAGE.get("webViewLog"));
        // ShadowLog captures the app's log, where the page's text shows up after a "WARN: "
        // prefix.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("WARN: 页面日志")));
    }

    @Test
    public void gameTypeOutsideTheLiveRoomIsMinusOne() throws Exception {
        // Outside a live room, gametype is answered as -1.
        assertEquals(-1, data(callFromPage("getVideoGameType", PAGE.get("getVideoGameType"))).getInt("gametype"));
    }

    @Test
    public void hostListenerMethodsReachTheHost() throws Exception {
        HostListener host = listen();
        // hideCloseButton answers through onCallBack with code 1 and reports closeVisible:false to
        // the listener.
        assertEquals(1, callBackResult(callFromPage("hideCloseButton", PAGE.get("hideCloseButton")), "hideCloseButton").getInt("code"));
        sendFromPage("setSize", PAGE.get("setSize"));
        sendFromPage("webSizeChanged", PAGE.get("webSizeChanged"));
        sendFromPage("setTitle", PAGE.get("setTitle"));
        data(callFromPage("closeWebView", PAGE.get("closeWebView")));
        // The five host calls must arrive in this order: close button, size 200x100, half size,
        // title, cancel.
        assertEquals("closeVisible:false;size:200x100;halfSize:true;text:活动;cancel;", host.calls.toString());
    }

    @Test
    public void openPageWithShareOpensTheInAppBrowser() throws Exception {
        sendFromPage("openPageWithShare", PAGE.get("openPageWithShare"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("分享页", started.getStringExtra("title_text"));
    }

    @Test
    public void inputKeyboardAnswersWithTheTypedText() throws Exception {
        // showKeyboard opens a JsInputDialogFragment, which the test looks up by its simple class
        // name.
        data(callFromPage("showKeyboard", PAGE.get("showKeyboard")));
        JsInputDialogFragment input = (JsInputDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(JsInputDialogFragment.class.getSimpleName());
        ((android.widget.EditText) input.getView().findViewById(com.netease.ccrecordlive.R.id.input_content)).setText("你好");
        // The confirm button ignores taps within 600 ms of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // idleFor moves the looper clock on by one second, past the confirm button's tap guard,
        // before the click.
        input.getView().findViewById(com.netease.ccrecordlive.R.id.text_confirm).performClick();
        long deadline = System.currentTimeMillis() + 5000;
        JSONObject result = null;
        // Polls for up to 5000 ms and skips any other last message, such as the showKeyboard
        // reply, until an onCallBack push appears.
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject last = lastMessageToPage();
            if ("onCallBack".equals(last.optString("handlerName"))) {
                result = callBackResult(last, "showKeyboard");
                break;
            }
        }
        // The typed text comes back under content, together with an id.
        assertEquals("comment", result.getString("id"));
        assertEquals("你好", result.getString("content"));
    }

    @Test
    public void deviceAnchorAndRoomInfoAreAnswered() throws Exception {
        JSONObject device = data(callFromPage("getDeviceInfo", PAGE.get("getDeviceInfo")));
        // imei is answered as an empty string, while android_id and network are still present.
        assertEquals("", device.getString("imei"));
        assertTrue(device.has("android_id") && device.has("network"));
        assertEquals(2, data(callFromPage("getAnchorInfo", PAGE.get("getAnchorInfo"))).getInt("ptype"));
        // The room module type is read from the app's current room template, so the value set here
        // is echoed back.
        AppContext.getInstance().currentRoomTemplate = 4;
        assertEquals(4, data(callFromPage("getRoomModuleType", PAGE.get("getRoomModuleType"))).getInt("moduletype"));
        // getUserRole puts its answer under responseData.result, not under data.
        assertEquals(600, callFromPage("getUserRole", PAGE.get("getUserRole")).getJSONObject("responseData").getJSONObject("result").getInt("role"));
        assertTrue(data(callFromPage("getBindPhone", PAGE.get("getBindPhone"))).has("phone"));
    }

    @Test
    public void screenAndNetworkAreAnswered() throws Exception {
        JSONObject size = data(callFromPage("getScreenSize", PAGE.get("getScreenSize")));
        assertTrue(size.getInt("px_width") > 0 && size.getInt("px_height") > 0);
        int status = data(callFromPage("getNetworkStatus", PAGE.get("getNetworkStatus"))).getInt("status");
        // The network status is only checked to lie between 0 and 2 inclusive, because it depends
        // on the test machine.
        assertTrue(status >= 0 && status <= 2);
    }

    @Test
    public void otherAppsAreCheckedAndOpened() throws Exception {
        // The target app is not installed, so installed_app is 0 and forceOpenApp answers with
        // code 0.
        assertEquals(0, data(callFromPage("checkAppInstalled", PAGE.get("checkAppInstalled"))).getInt("installed_app"));
        assertEquals(0, callBackResult(callFromPage("forceOpenApp", PAGE.get("forceOpenApp")), "forceOpenApp").getInt("code"));
        // Not installed: the web page opens in the in-app browser instead.
        assertEquals(0, data(callFromPage("openApp", PAGE.get("openApp"))).getInt("installed_app"));
        assertEquals("http://127.0.0.1/app.html", shadowOf(activity).getNextStartedActivity().getStringExtra("linkurl"));

        // openSystemBrowser starts an ACTION_VIEW intent for the URL instead of the in-app
        // browser.
        sendFromPage("openSystemBrowser", PAGE.get("openSystemBrowser"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/outside.html", view.getDataString());
    }

    @Test
    public void copyAndRefreshAreDone() throws Exception {
        // The copy call puts the text on the system clipboard and shows a toast.
        data(callFromPage("copy2ClipBoard", PAGE.get("copy2ClipBoard")));
        android.content.ClipboardManager cm = (android.content.ClipboardManager) AppContext.getInstance()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("房间号 123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // refreshPage is only checked to answer code 1.
        data(callFromPage("refreshPage", PAGE.get("refreshPage")));
    }

    @Test
    public void cancelAccountResultGoesToThePageDataListener() throws Exception {
        final JSONObject[] delivered = new JSONObject[1];
        // The listener receives the page's JSON object as it was sent.
        webHelper.setPageDataDeliverListener(json -> delivered[0] = json);
        data(callFromPage("cancelAccountSuccess", PAGE.get("cancelAccountSuccess")));
        assertEquals("done", delivered[0].getString("result"));
    }

    @Test
    public void identityChecksAskTheServerForTheRealNameRecord() throws Exception {
        // Both start the real-name check, which first asks the server for the user's record.
        Backend backend = com.netease.ccrecordlive.BackendTestSupport.startBackend();
        try {
            List<JSONObject> asked = new CopyOnWriteArrayList<>();
            // Collects the real-name record requests that the backend receives on this sid and
            // cid.
            backend.onTcp(-24316, 2213, (session, request) -> asked.add(request));
            sendFromPage("openIdentityVerifyView", PAGE.get("openIdentityVerifyView"));
            // The first page call must produce exactly one request before the second call is sent,
            // so each count is tied to its own call.
            waitFor(() -> asked.size() == 1);
            sendFromPage("goZhimaAuthentication", PAGE.get("goZhimaAuthentication"));
            waitFor(() -> asked.size() == 2);
            // Only the second request is checked for its module field.
            assertEquals("live", asked.get(1).getString("module"));
        } finally {
            com.netease.ccrecordlive.BackendTestSupport.stopBackend(backend);
        }
    }

    @Test
    public void authenticationOpensTheRealNameWizard() {
        // goAuthentication starts RealNameAuthActivity with AUTH_STATE 1; the default of 0 makes a
        // missing extra fail the test.
        sendFromPage("goAuthentication", PAGE.get("goAuthentication"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.netease.ccrecordlive.activity.realnameauth.RealNameAuthActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("AUTH_STATE", 0));
    }

    @Test
    public void incomeVerificationShowsTheSmsWithdrawalForABoundPhone() {
        // The form asks for an SMS code at once: the request goes to this machine.
        ServerUrls.setBaseUrl("http://127.0.0.1:1");
        // The stored user token is what reaches the withdrawal form as its phone argument.
        com.netease.ccrecordlive.config.UserSettings.setUserToken("13800000000");
        sendFromPage("popupIncomeVerificationCodeView", PAGE.get("popupIncomeVerificationCodeView"));
        androidx.fragment.app.Fragment withdraw = activity.getSupportFragmentManager().findFragmentByTag(
                com.netease.ccrecordlive.activity.cash.fragment.WebWithDrawFragment.class.getSimpleName());
        assertEquals("13800000000", withdraw.getArguments().getString("phone"));
        assertEquals("100", withdraw.getArguments().getString(""));
    }

    @Test
    public void submitIdInfoOpensTheWithdrawalWizardWithThePagesInfo() {
        // The page's ID information reaches WithdrawAuthActivity as a serialized WithdrawAuthInfo
        // extra.
        sendFromPage("goSubmitIdInfo", PAGE.get("goSubmitIdInfo"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.netease.ccrecordlive.activity.withdrawauth.WithdrawAuthActivity.class.getName(), started.getComponent().getClassName());
        com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo info =
                (com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo) started.getSerializableExtra("WITHDRAW_AUTH_INFO");
        assertEquals("张三", info.idCardName);
        assertEquals(2, info.state);
    }
}
