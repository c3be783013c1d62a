/*
 * Manages a floating tool bar window and a short-lived centred text tip, both added straight to
 * the WindowManager as overlays, all through static state. showFloatWindow creates and attaches
 * the tool view once and sets up a main-looper handler. showMessageByRes then posts to that
 * handler: what 1 shows a tip and what 2 removes it, so tips work only between showFloatWindow and
 * hideFloatWindow. hideFloatWindow clears the handler, detaches both views and drops the cached
 * WindowManager, returning the static state to its initial values. sendDriveCarRequest is
 * separate: it sends one TCP request and routes the reply to a RoomEventListener.
 */
package com.netease.ccrecordlive.activity.living.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DisplayUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.listener.RoomEventListener;
import com.netease.ccrecordlive.activity.living.service.LivingToolFloatWindowService;
import com.netease.ccrecordlive.activity.living.widget.floatwindow.LivingToolFloatWindowView;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间工具条浮窗管理
 */
public class LivingToolFloatWindowManager {

    /**
     * Cached from the first context passed to getWindowManager and cleared only in
     * hideFloatWindow.
     */
    private static WindowManager windowManager;
    private static LivingToolFloatWindowView floatView;
    private static WindowManager.LayoutParams floatParams;
    private static WindowManager.LayoutParams messageParams;
    private static TextView messageView;
    /**
     * Set true only after addView succeeds; isFloatShowing and hideFloatWindow read it to know
     * whether the tool view is attached.
     */
    private static boolean floatShown;
    /**
     * Created by initHandler on the main looper; while it is null, showMessageByRes does nothing.
     */
    private static Handler handler = null;
    public static void showFloatWindow(Context context, Intent intent) {
        // The whole build runs only while no view exists, so repeated calls keep the existing
        // window, but each call still goes on to initHandler.
        if (null == floatView) {
            WindowManager windowManager = getWindowManager(context);
            floatView = new LivingToolFloatWindowView(context, intent);
            floatParams = new WindowManager.LayoutParams();
            floatParams.type = FloatWindowPermissionHelper.getFloatWindowType();
            Log.error("PermissionUtil", "LivingToolFloatWindowManager  createFloatWindow  FloatWindowUtil.getFloatWindowType()=" + FloatWindowPermissionHelper.getFloatWindowType(), true);
            floatParams.format = PixelFormat.RGBA_8888;
            floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //不能抢占聚焦点, 不阻塞事件传递
            floatParams.gravity = Gravity.TOP | Gravity.LEFT;
            floatParams.width = LivingToolFloatWindowView.windowViewWidth;
            floatParams.height = LivingToolFloatWindowView.windowViewHeight;
            // Centred horizontally, e.g. a 1080 px screen and a 600 px view give x = 240; y places
            // the window 50 dp below the top.
            floatParams.x = ((AppResHelper.getScreenWidth() - LivingToolFloatWindowView.windowViewWidth) / 2);
            floatParams.y = DisplayUtils.dpToPx(AppContext.getInstance(),50);

            floatView.setParams(floatParams);
            try {
                // When addView throws BadTokenException, floatShown stays false but floatView
                // stays set, so later calls build nothing new until hideFloatWindow clears it.
                if (!isFloatShowing()) {
                    windowManager.addView(floatView, floatParams);
                        floatShown = true;
                        floatView.show();
                }
            } catch(WindowManager.BadTokenException ee){
                Logger.error("LivingToolFloatWindowManager", ee);
            }

        }
        initHandler(context);
    }

    public static boolean isFloatShowing() {
        // On API 19 and up the view must also be attached to a window; older versions go by the
        // flag alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? (floatView != null && floatView.isAttachedToWindow() && floatShown)
                : (floatView != null && floatShown);
    }

    /**
     * 刷新悬浮窗内容
     */
    public static void refreshFloat() {
        if (isFloatViewCreated()) {
            floatView.refreshFloat();
        }
    }

    public static void hideFloatWindow(Context context) {
        // Pending show and hide messages are dropped first, so none of them runs against the views
        // removed below.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (floatView != null) {
            // Only a view that was actually added is removed; the references are cleared either
            // way.
            if (floatShown) {
                getWindowManager(context).removeViewImmediate(floatView);
            }
            floatShown = false;
            floatView = null;
            floatParams = null;
        }
        // The tip view, if one is up, is removed at once as well, since its handler is already
        // gone and its timed hide will not run.
        if (messageView != null) {
            getWindowManager(context).removeViewImmediate(messageView);
            messageView = null;
            messageParams = null;
        }
        // Dropping the cached manager lets the next showFloatWindow take the WindowManager from
        // its own context.
        windowManager = null;
    }

    public static boolean isFloatViewCreated() {
        return floatView != null;
    }

    public static boolean isServiceRunning() {
        return DeviceUtils.isServiceRunning(AppContext.getInstance(), LivingToolFloatWindowService.class.getName());
    }

    /**
     * Uses the first context's WINDOW_SERVICE; later contexts are ignored until hideFloatWindow
     * clears the cache.
     */
    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Any queued show and hide are cancelled, a hide of the current tip is posted at once, and the
     * new text is shown 50 ms later, so the old tip is removed before the next one is added.
     */
    public static void showMessageByRes(int resId) {
        if (handler != null) {

            handler.removeMessages(2);
            handler.removeMessages(1);

            handler.sendEmptyMessage(2);
            handler.sendMessageDelayed(Message.obtain(handler, 1, AppResHelper.getString(resId)), 50);
        }
    }

    private static void showMessage(Context context, String msg) {
        // Tips are 34 dp high, with 10 dp of padding on each side of the measured text width.
        int height = DisplayUtils.dpToPx(AppContext.getInstance(),(34));
        int sidePading = DisplayUtils.dpToPx(AppContext.getInstance(),(10));

        WindowManager windowManager = getWindowManager(context);
        // The layout params are built once and reused; only size and position change for each tip.
        if (messageParams == null) {
            messageParams = new WindowManager.LayoutParams();
            messageParams.type = FloatWindowPermissionHelper.getFloatWindowType();
            Log.error("PermissionUtil", "LivingToolFloatWindowManager  showMessage  FloatWindowUtil.getFloatWindowType()=" + FloatWindowPermissionHelper.getFloatWindowType(), true);
            messageParams.format = PixelFormat.RGBA_8888;
            messageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //不能抢占聚焦点, 不阻塞事件传递
            messageParams.gravity = Gravity.TOP | Gravity.LEFT;
        }
        // A new TextView is built for every tip and replaces the messageView reference.
        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setBackgroundResource(R.drawable.bg_living_room_tool_tips_toast);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(msg);
        // For example 200 px of text with 10 dp at a density of 3 (30 px per side) gives a width
        // of 260 px.
        int width = (int) UITools.measureTextWidth(messageView, msg) + sidePading * 2;
        messageView.setWidth(width);
        messageView.setHeight(height);

        messageParams.width = width;
        messageParams.height = height;
        // Centred on the screen both horizontally and vertically.
        messageParams.x = ((AppResHelper.getScreenWidth() - width) / 2);
        messageParams.y = ((AppResHelper.getScreenHeight() - height) / 2);
        try {
            windowManager.addView(messageView, messageParams);
        } catch(WindowManager.BadTokenException ee){
            // Nulling the view here means the timed hide finds nothing to remove and only logs.
            messageView = null;
            Logger.error("LivingToolFloatWindowManager", ee);
        }

        // 2秒之后自动消失,无论是否是正常显示或重复设置时,都重新设置消失时间
        handler.removeMessages(2);
        // This runs even when addView failed; the delayed hide then takes the null branch in
        // hideMessage.
        handler.sendEmptyMessageDelayed(2, 2000);
        Log.error("TAG_DEBUG_WIFI_TIPS", "mHandler 显示提示消息 showMessage ok~", true);
    }

    /**
     * 重置悬浮窗
     */
    public static void resetFloat() {
        if (floatView != null) {
            floatView.reset();
        }
    }

    /**
     * Uses removeView; when no tip is up, it only logs.
     */
    private static void hideMessage(Context context) {
        if (messageView != null) {
        Log.error("TAG_DEBUG_WIFI_TIPS", "mHandler 隐藏提示消息 hideMessage ok~", true);
            getWindowManager(context).removeView(messageView);
            messageView = null;
        } else {
            Log.error("TAG_DEBUG_WIFI_TIPS", "mHandler 隐藏提示消息 hideMessage fail mMessageTV is null",true);
        }
    }

    /**
     * The handler keeps the context given here for every later showMessage and hideMessage call; a
     * null context creates nothing.
     */
    private static void initHandler(final Context context) {
        if (context == null) {
            return;
        }
        // Created once; later calls with another context keep the handler and context from the
        // first call.
        if (handler == null) {
            handler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // what 1 carries the tip text in obj; what 2 removes the current tip.
                    switch (msg.what) {
                        case 1:
                            Log.error("TAG_DEBUG_WIFI_TIPS", "mHandler 显示提示消息", true);
                            showMessage(context, (String) msg.obj);
                            break;
                        case 2:
                            Log.error("TAG_DEBUG_WIFI_TIPS", "mHandler 隐藏提示消息", true);
                            hideMessage(context);
                            break;
                    }
                }
            };
        }
    }

    public static LivingToolFloatWindowView getFloatView() {
        return floatView;
    }

    /**
     * Sends driveCar with the current user's uid as anchor_uid. A data.error other than 0 goes to
     * onStatusChanged with data.reason and the code, while 0 passes the whole response to
     * onTcpData. Replies with another event name or without JSON are ignored, and a timeout only
     * logs. A null callback is allowed.
     */
    public static void sendDriveCarRequest(final RoomEventListener callback){
        try {
            JsonData jsonData = new JsonData();
            jsonData.mJsonData.put("anchor_uid", UInfoController.getInstance().uid);
            TcpHelper.getInstance().send("driveCar",  (short) -23808,
                    (short) 4, jsonData, true, new TcpResponseHandler() {
                        @Override
                        public void onResponse(String eventName, short resSid, short resCid, JsonData response) {
                            if ("driveCar".equals(eventName)
                                    && response != null && response.mJsonData != null) {
                                Log.error("ENTRY_BINDING_GAME_ACCOUNT","driveCar = " + response.mJsonData.toString(),true);
                                try {
                                    // getJSONObject throws when data is missing, which lands in
                                    // the catch below, and neither callback method is then called.
                                    JSONObject json = response.mJsonData.getJSONObject("data");
                                    // optInt gives 0 when error is absent, so a reply without an
                                    // error field counts as success.
                                    int error = json.optInt("error");
                                    if(error != 0){
                                        String reason = json.optString("reason");

                                        if (callback != null) {
                                            callback.onStatusChanged(reason,error);
                                        }
                                    }else{
                                        if (callback != null) {
                                            callback.onTcpData(resSid,resCid,response);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onTimeout(String eventName, short resSid, short resCid) {
                            super.onTimeout(eventName, resSid, resCid);
                            Log.logError("ENTRY_BINDING_GAME_ACCOUNT","driveCar onTimeout",true);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
