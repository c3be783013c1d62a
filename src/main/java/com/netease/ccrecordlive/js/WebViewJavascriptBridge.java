/*
 * Two-way message bridge between native code and page JavaScript in a WebView. Native handlers are
 * registered by name, usually through @JsMethod reflection. JS calls arrive in
 * _handleMessageFromJs, run on the UI thread, and are answered through JsResponseCallback with a
 * responseId/responseData message. Native sends that expect a reply get a java_cb_N id kept in
 * _responseCallbacks until JS answers with it. Every outgoing message is built as JSON, escaped
 * and run as a javascript: URL by _dispatchMessage; setDestroy(true) clears the maps and detaches
 * the bridge.
 */
package com.netease.ccrecordlive.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJavascriptBridge implements Serializable {

    private static final long serialVersionUID = 2683661680130950970L;
    Activity mContext;
    WebView mWebView;
    /**
     * Handler name to handler, in a plain HashMap. It is written by registerHandler and read by
     * JS-invoked calls.
     */
    Map<String, MessageHandler> _messageHandlers;
    /**
     * Counter behind the java_cb_ ids, incremented only under the _responseCallbacks lock.
     */
    long _uniqueId;
    /**
     * Synchronized because entries are added by native senders and removed by JS-invoked calls.
     */
    Map<String, ResponseCallback> _responseCallbacks;
    /**
     * Once true, page-load injection and queued scripts are skipped.
     */
    private boolean isDestroy = false;

    public long shareCallBackKey;

    /**
     * The bridge attached to each WebView, so that the page's WebViewClient can install the JS half
     * once the page has loaded.
     */
    private static final Map<WebView, WebViewJavascriptBridge> bridges = new WeakHashMap<WebView, WebViewJavascriptBridge>();

    /**
     * Enables JavaScript and exposes this object to the page as _WebViewJavascriptBridge, so page
     * JS can call _handleMessageFromJs. A second bridge for the same WebView replaces the first in
     * the bridges map.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public WebViewJavascriptBridge(Activity context, WebView webview) {
        mContext = context;
        mWebView = webview;

        _messageHandlers = new HashMap<String, MessageHandler>();
        _responseCallbacks = Collections.synchronizedMap(new HashMap<String, ResponseCallback>());
        _uniqueId = 0;

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
        bridges.put(webview, this);
    }

    /**
     * Called from the WebViewClients' onPageFinished: loads the JS half into a page whose WebView
     * has a bridge.
     */
    public static void onPageFinished(WebView webView) {
        WebViewJavascriptBridge bridge = bridges.get(webView);
        if (bridge != null && !bridge.isDestroy) {
            bridge.loadWebViewJavascriptBridgeJs(webView);
        }
    }

    /**
     * 加载WebViewJavascriptBridge.js到webview中进行初始化
     *
     * @param webView webView
     */
    public void loadWebViewJavascriptBridgeJs(WebView webView) {
        // Returns silently after setDestroy(true), which nulls mContext.
        if (null == mContext) {
            return;
        }
        // Reads the whole raw resource and runs it on the given view as a javascript: URL.
        String js = convertStreamToString(mContext.getResources().openRawResource(
                R.raw.webviewjavascriptbridge));
        WebHelper.webViewLoadUrl(webView, "javascript:" + js);
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole UTF-8
     * stream as one token; an empty stream gives "". Scanner keeps read errors to itself, so the
     * catch covers is.close().
     */
    public static String convertStreamToString(java.io.InputStream is) {
        String result = "";
        try {
            java.util.Scanner s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
            result = s.hasNext() ? s.next() : "";
            s.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 注册处理函数
     *
     * @param handlerName 函数名
     * @param handler     处理函数
     */
    private void registerHandler(String handlerName, MessageHandler handler) {
        // A later registration under the same name replaces the earlier one.
        _messageHandlers.put(handlerName, handler);
    }

    /**
     * 注册本地处理函数
     *
     * @param target
     */
    public void registerHandler(final Serializable target) {
        try {
            Method[] methods = target.getClass().getMethods();
            for (int i = 0; methods != null && i < methods.length; i++) {
                final Method method = methods[i];
                if (method == null) {
                    continue;
                }
                JsMethod jsMethod = method.getAnnotation(JsMethod.class);
                if (jsMethod == null) {
                    continue;
                }
                method.setAccessible(true);
                String name = method.getName();
                Log.info("WebView", String.format("register JsMethod: %s", name), true);
                registerHandler(name, new MessageHandler() {
                    @Override
                    public void handle(String data, ResponseCallback callback) {
                        try {
                            Log.info("WebView", String.format("handle JsMethod: %s(%s)", method.getName(), data), true);
                            method.invoke(target, data, callback);
                        } catch (Exception e) {
                            Log.error("WebView", String.format("handle JsMethod: %s", method.getName()), e, true);
                            // The caller still gets a reply when the handler fails.
                            callback.onResponse(WebHelper.getErrorResult("handle error"));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.error("WebView", "register JsMethod", e, true);
        }
    }

    /**
     * java 主动调用 js
     *
     * @param callbackId callbackId
     * @param jsonData   jsonData
     */
    private void _callbackJs(String callbackId, String jsonData) {
        try {
            Map<String, Object> message = new HashMap<String, Object>();
            message.put("responseId", callbackId);
            message.put("responseData", new JSONObject(jsonData));
            _dispatchMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收js的信息
     *
     * @param message      message
     * @param responseId   responseId
     * @param responseData responseData
     * @param callbackId   callbackId
     * @param handlerName  handlerName
     */
    @JavascriptInterface
    public void _handleMessageFromJs(final String message, final String responseId, final String responseData,
                                     final String callbackId, final String handlerName) {
        // A responseId means JS is answering an earlier native send. Its callback is removed, so
        // it fires at most once, and runs on this calling thread; unknown ids are dropped.
        if (null != responseId) {
            ResponseCallback responseCallback = _responseCallbacks.remove(responseId);
            if (responseCallback != null) {
                responseCallback.onResponse(responseData);
            }
            return;
        }
        // Otherwise this is a JS call. The reply callback is created first, so even the "not
        // implement" error reaches the caller's callbackId.
        final ResponseCallback callback = new JsResponseCallback(callbackId);
        MessageHandler handler = null;
        if (null != handlerName) {
            handler = _messageHandlers.get(handlerName);
        }
        if (handler == null) {
            Log.info("WebView", "WVJB Warning: No handler for " + handlerName, false);
            Log.e("WebView", String.format(
                    "handlername is not null but handler object not exists due to js invoke client api not implement:\ndata:%s\nresponseId:%s\nresponseData:%s\ncallbackId:%s\nhandlerName:%s",
                    message, responseId, responseData, callbackId, handlerName), true);
            callback.onResponse(WebHelper.getErrorResult("not implement"));
            return;
        }
        try {
            final MessageHandler finalHandler = handler;
            // JavascriptInterface calls arrive off the UI thread, so the handler is posted there.
            // The catch covers only posting, including a null mContext after destroy, not
            // exceptions thrown later inside handle().
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finalHandler.handle(message, callback);
                }
            });
        } catch (Exception e) {
            Log.info("WebView", "WebViewJavascriptBridge: WARNING: java handler threw. " + e.getMessage(), false);
        }
    }

    /**
     * 主动发送
     *
     * @param data data
     */
    public void send(String data) {
        // Sends a message with only a data field: no handlerName and no callback.
        send(data, null);
    }

    /**
     * 主动发送
     *
     * @param data     data
     * @param callback callback
     */
    public void send(String data, ResponseCallback callback) {
        _sendData(data, callback, null);
    }

    /**
     * Builds {data, callbackId?, handlerName?}. Id generation and the map insert share one lock,
     * so concurrent senders get distinct ids, for example java_cb_1 then java_cb_2.
     */
    private void _sendData(String data, ResponseCallback callback, String handlerName) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("data", data);
        if (callback != null) {
            synchronized (_responseCallbacks) {
                String callbackId = "java_cb_" + (++_uniqueId);
                _responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        }
        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        _dispatchMessage(message);
    }

    /**
     * Reply channel for one JS call; it echoes the page-supplied callbackId as responseId.
     */
    private class JsResponseCallback implements ResponseCallback {
        private final String callbackId;

        public JsResponseCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onResponse(String jsonData) {
            _callbackJs(callbackId, jsonData);
        }
    }


    /**
     * 通知JS回调方法，code描述为结果码
     *
     * @param data 回调的方法名称
     * @param code 结果码
     */
    public void callResponse(String data, int code) {
        // Wraps the code as JSON; for example, code 0 gives {"code":0}.
        callResponse(data, StringUtils.format("{\"code\":%d}", code));
    }

    /**
     * 通知JS回调方法，result为json描述
     *
     * @param data   data
     * @param result result
     */
    public void callResponse(String data, String result) {
        // data is placed raw inside quotes and result raw as a value. For example, ("share",
        // "{\"code\":0}") sends {"method":"share","result":{"code":0}} to the onCallBack JS
        // handler.
        String formatRes = "{\"method\":\"%s\",\"result\":%s}";
        callHandler("onCallBack", StringUtils.format(formatRes, data, result));
    }

    /**
     * JAVA 主动调用 JAVASCRIPT 对应的 handlerName 函数
     *
     * @param handlerName HandlerName
     */
    public void callHandler(String handlerName) {
        callHandler(handlerName, null, (ResponseCallback) null);
    }

    /**
     * JAVA 主动调用 JAVASCRIPT 对应的 handlerName 函数
     *
     * @param handlerName
     * @param data
     */
    public void callHandler(String handlerName, String data) {

        callHandler(handlerName, data, (ResponseCallback) null);
    }

    /**
     * JAVA 主动调用 JAVASCRIPT 对应的 handlerName 函数
     *
     * @param handlerName
     * @param data
     * @param callBack
     */
    public void callHandler(String handlerName, String data, ResponseCallback callBack) {
        _sendData(data, callBack, handlerName);
    }

    /**
     * 转义特殊字符，以便放入javascript语句中
     *
     * @param string JSON message before eval'ing
     * @return Safely escaped JSON message
     */
    private String doubleEscapeString(String string) {
        // Backslashes are doubled first so the escapes added by later replacements are not escaped
        // again. The output goes inside the single-quoted JS string built in _dispatchMessage.
        string = string.replace("\\", "\\\\");
        string = string.replace("\"", "\\\"");
        string = string.replace("'", "\\'");
        string = string.replace("\n", "\\n");
        string = string.replace("\r", "\\r");
        string = string.replace("\f", "\\f");
        return string;
    }

    private void _dispatchMessage(Map<String, Object> message) {
        // Built on the caller's thread; only the loadUrl step is posted to the UI thread.
        final String json = new JSONObject(message).toString();
        Log.info("WebView", "sending:" + json, false);
        final String script = String.format("javascript:WebViewJavascriptBridge._handleMessageFromJava('%s');", doubleEscapeString(json));
        // A finishing activity drops the message. A null mContext after destroy reaches
        // runOnUiThread, and the NullPointerException it throws is caught below.
        if (mContext != null && mContext.isFinishing()) {
            return;
        }
        try {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isDestroy is checked again at run time because the bridge can be destroyed
                    // between posting and running.
                    if (StringUtils.isNotEmpty(script) && mWebView != null && !isDestroy) {
                        WebHelper.webViewLoadUrl(mWebView, script);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    /**
     * Destroying clears both maps and drops the view and activity references, so setting false
     * afterwards does not bring them back. Pending java_cb_ callbacks are discarded without being
     * called.
     */
    public void setDestroy(boolean isDestroy) {
        this.isDestroy = isDestroy;
        if (isDestroy) {
            if (_messageHandlers != null) {
                _messageHandlers.clear();
            }
            if (_responseCallbacks != null) {
                _responseCallbacks.clear();
            }
            bridges.remove(mWebView);
            mWebView = null;
            mContext = null;
        }
    }

    /**
     * Handlers made by registerHandler(Serializable) pass data and the callback straight to the
     * annotated method.
     */
    public interface MessageHandler {
        void handle(String data, ResponseCallback responseCallback);
    }

    /**
     * Through JsResponseCallback, the string must parse as a JSON object for a reply to reach the
     * page.
     */
    public interface ResponseCallback {
        void onResponse(String data);
    }

}
