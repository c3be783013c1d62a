/*
 * Runs screen capture as a foreground service. It obtains a MediaProjection from the intent,
 * pushes the capture through CCLiveEngine, and reports engine events back to one bound activity.
 * The activity binds and registers itself through ServiceBinder, then sends "action_start" or
 * "action_stop" intents that onStartCommand routes to startLive or stopLive. Engine callbacks from
 * onEvent are turned into toasts, error reports and a one-second elapsed timer. That timer runs on
 * the main looper and all listener work goes through onEventRunOnUiThread. A local network-change
 * broadcast compares the phone's SSID with the SSID from ConnectInfo.
 */
package com.netease.cclive.projectionscreen.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.CCLiveEngine;
import com.netease.cc.newlive.EventListener;
import com.netease.cc.newlive.LiveConfig2;
import com.netease.cc.newlive.LiveEventCode;
import com.netease.cclive.projectionscreen.ProjectionSdk;
import com.netease.cclive.projectionscreen.R;
import com.netease.cclive.projectionscreen.model.ConnectInfo;
import com.netease.cclive.projectionscreen.utils.NetworkUtils;
import com.netease.cclive.projectionscreen.utils.TimeUtils;
import com.netease.cclive.projectionscreen.utils.TimeUtils.TimeFormatResult;
import com.netease.cclive.projectionscreen.utils.StringUtils;
import com.netease.cclive.projectionscreen.utils.ToastUtils;
import com.netease.cclive.projectionscreen.utils.log.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenLiveService extends Service implements EventListener {

    /**
     * Created lazily by initEngine and set back to null by releaseEngine, so the next start builds
     * a new engine.
     */
    private CCLiveEngine engine;
    /**
     * Obtained once and kept across stop and start cycles; releaseEngine does not clear it.
     */
    private MediaProjection mediaProjection;

    private MediaProjectionManager projectionManager;

    public interface ScreenLiveListener {
        void onLiveEvent(int code);

        void onNetworkChanged(String ccWifi, String selfWifi);

        void onLiveError(int code);

        void onEventRunOnUiThread(Runnable runnable);

        void onTimeChanged(TimeFormatResult result);
    }

    // 存储当前注册的activity
    private Activity currentActivity;
    /**
     * Holds the bound activity cast to this interface; every callback to the activity is skipped
     * while it is null.
     */
    private ScreenLiveListener listener;

    private ConnectInfo connectInfo;
    private TimeFormatResult liveTime;

    /**
     * True only when the start intent's "from_where" extra is "ent_projection". It decides whether
     * "/game" is appended to multi-URL addresses and what the "tool" field of the user frame
     * holds.
     */
    private boolean fromEntProjection;


    private int notificationId = 1;

    private ServiceBinder binder = new ServiceBinder();

    public class ServiceBinder extends Binder {

        public ScreenLiveService getService() {
            return ScreenLiveService.this;
        }

        // 设置监听（就是注册的activity）
        public void setActivityListener(Activity activity) {
            Log.i("ScreenLiveService", "setActivityListener listener is not null:" + (activity != null), true);
            // Passing null clears both fields. An activity that does not implement
            // ScreenLiveListener makes this cast throw ClassCastException.
            listener = (ScreenLiveListener) activity;
            currentActivity = activity;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("ScreenLiveService", "onBind", true);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("ScreenLiveService", "onUnbind", true);
        return super.onUnbind(intent);
    }

    private int elapsedSeconds = 0;
    private TimeFormatResult elapsedTime;

    // [0, START; 1, STARTED]
    private int timerState = 0;

    /**
     * Bound to the main looper, so timer ticks and their onTimeChanged calls run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms until removed. Each run adds one second and pushes the
     * formatted value to the listener.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            elapsedTime = TimeUtils.formatSeconds(elapsedSeconds);
            if (listener != null) {
                listener.onTimeChanged(elapsedTime);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public int getTimerState() {
        return timerState;
    }

    public TimeFormatResult getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public void onCreate() {
        Log.i("ScreenLiveService", "onCreate", true);
        super.onCreate();

        // 开启前台进程,提高优先级
        startForegroundNotification();

        // Starts with the timer idle and the displayed time zeroed, before any engine event
        // arrives.
        timerState = 0;
        elapsedSeconds = 0;
        elapsedTime = new TimeFormatResult("00", "00", "00");

        // 注册网络变化广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver,
                new IntentFilter(ProjectionSdk.ACTION_NETWORK_CHANGED));
    }

    @Override
    public void onDestroy() {
        Log.i("ScreenLiveService", "onDestroy");


        // 注销网络变化广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);

        // 确保在Service销毁时释放资源
        releaseEngine();

        // Drops any pending timer tick so the self-reposting task stops with the service.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent. That maps to "null", which matches neither
        // action and falls through to START_STICKY.
        String action = intent != null ? intent.getAction() : "null";
        Log.i("ScreenLiveService", "log " + "onStartCommand action:" + action, true);
        if ("action_start".equalsIgnoreCase(action)) {
            // The timer is cleared before every start and only restarts when the engine reports
            // code 1003.
            resetTimer();
            // 取到截屏返回信息的resultCode
            startLive(intent);
            return START_STICKY;
        } else if ("action_stop".equalsIgnoreCase(action)) {
            resetTimer();
            stopLive();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    public static void sendStopIntent(Context ctx) {
        Intent intent = new Intent(ctx, ScreenLiveService.class);
        intent.setAction("action_stop");
        // From API 26 the service must be started with startForegroundService. It satisfies that
        // in onCreate through startForegroundNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(intent);
        } else {
            ctx.startService(intent);
        }
    }

    private void startLive(Intent data) {
        // 创建媒体投影管理器
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        // Only the first start turns the result code and intent into a projection. Later starts
        // reuse it and ignore new extras.
        if (mediaProjection == null) {
            // Falls back to 0 when the extra is missing.
            int resultCode = data.getIntExtra("projection_result_code", 0);
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        }


        // 创建CCLiveEngine(如果多次开播，尽量在外面只初始化一次)
        if (engine == null) {
            // The engine is built with currentActivity, which is null if no activity has called
            // setActivityListener yet.
            initEngine();
        }

        fromEntProjection = "ent_projection".equals(data.getStringExtra("from_where"));
        // connect_info must be present, because connectInfo.pushKey is read right after; a missing
        // extra throws NullPointerException.
        connectInfo = data.getParcelableExtra("connect_info");
        liveTime = data.getParcelableExtra("live_time");
        LiveConfig2.LiveConfigBuilder builder = new LiveConfig2.LiveConfigBuilder()
                .setMediaProjection(mediaProjection)
                .setPushKey(connectInfo.pushKey)
                .setVideoEnabled(true)
                .setMaxRetries(7)
                .setCaptureType(1)
                .setCaptureEnabled(true);

        if (connectInfo.multiUrl) {
            // Arrays.asList gives a fixed-size list, so set works here but add would not. For
            // example, "a;b" becomes ["a/game", "b/game"] unless fromEntProjection is true.
            List<String> urlArray = Arrays.asList(connectInfo.url.split(";"));
            if(!fromEntProjection) {
                for (int i = 0, length = urlArray.size(); i < length; i++) {
                    urlArray.set(i, urlArray.get(i) + "/game");
                }
            }
            builder.setUrlList(urlArray);
            Log.i("ScreenLiveService", String.format("开播地址:%s 本机地址:%s", urlArray.toString(), NetworkUtils.getLocalIpAddress(ProjectionSdk.getApplication())), true);
        } else {
            builder.setPushUrl(connectInfo.url);
            Log.i("ScreenLiveService", String.format("开播地址:%s 本机地址:%s", connectInfo.url, NetworkUtils.getLocalIpAddress(ProjectionSdk.getApplication())), true);
        }
        engine.setPrivacyBitmap(BitmapFactory.decodeResource(ProjectionSdk.getApplication().getResources(), R.drawable.privacy));
        // Audio is always muted, so only video is pushed.
        engine.muteAudio(true);
        engine.startLive(builder.build());
        Log.i("ScreenLiveService", "real start screen live sdk", true);
    }

    /**
     * Everything runs inside onEventRunOnUiThread in a fixed order: toast, then error report, then
     * runnable. Nothing runs, not even the timer action, while no listener is set.
     */
    private void notifyListener(Runnable runnable, boolean liveError, int code, String toast) {
        if (listener != null) {
            listener.onEventRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isNotEmpty(toast)) {
                        ToastUtils.showToast(toast);
                    }
                    // The listener is checked again because it can be cleared before the posted
                    // block runs.
                    if (liveError && (listener != null)) {
                        listener.onLiveError(code);
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * Removing pending ticks first keeps only one timerTask in the queue. The first tick runs
     * right away, so the first onTimeChanged reports 1 second, not 0.
     */
    private void startTimer() {
        stopTimer();
        elapsedSeconds = 0;
        elapsedTime = new TimeFormatResult("00", "00", "00");
        timerState = 1;
        handler.post(timerTask);
    }

    /**
     * Unlike resetTimer, this keeps elapsedTime, so getElapsedTime still returns the last value.
     */
    private void stopTimer() {
        if (timerState == 1) {
            timerState = 0;
        }
        handler.removeCallbacks(timerTask);
    }

    private void startForegroundNotification() {
        // From API 26 a channel is needed. It is created with IMPORTANCE_NONE, and an empty
        // notification is built on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.netease.cclive.projectionscreen.CaptureScreenService.NotificationChannel";
            String channelName = "CC手游开播-屏幕录制";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).build();
            startForeground(notificationId, notification);
        } else {
            startForeground(notificationId, new Notification());
        }
    }

    private void initEngine() {
        Log.i("ScreenLiveService", "init screen live sdk", true);
        engine = new CCLiveEngine(currentActivity, CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE, CCLiveConstants.URL_TYPE.PUSHURL);
        engine.setMLiveCCListener(this);
        engine.enableLog(true);
        engine.setDevMode(ProjectionSdk.isDebugMode());
    }

    /**
     * Only releases the engine. The MediaProjection and the timer state are not touched here.
     */
    private void stopLive() {
        releaseEngine();
    }

    private void releaseEngine() {
        if (engine != null) {
            engine.stopLive();
            engine.release();
            Log.i("ScreenLiveService", "real stop and release screen live sdk", true);
            engine = null;
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Wi-Fi state, network type and SSIDs are gathered first so they are logged even
            // when the check below returns early.
            boolean hasWifiConnected = NetworkUtils.isWifiConnected(ProjectionSdk.getApplication());
            String networkTypeName = NetworkUtils.getNetworkTypeName(ProjectionSdk.getApplication());
            String selfWifi = "";
            WifiInfo wifiInfo = NetworkUtils.getWifiInfo();
            if (wifiInfo != null) {
                selfWifi = StringUtils.formatSsid(wifiInfo.getSSID());
            }

            String ccWifi = "";
            if (connectInfo != null && StringUtils.isNotEmpty(connectInfo.wifiSsid)) {
                ccWifi = connectInfo.wifiSsid;
            }

            Log.i("ScreenLiveService", String.format(Locale.CHINA, "network change happened, hasWifiConnected:%s networkTypeName:%s ccWifi:%s selfWifi:%s",
                    hasWifiConnected, networkTypeName, ccWifi, selfWifi), true);

            // Multi-URL connections skip the SSID comparison entirely.
            if (connectInfo != null && connectInfo.multiUrl) {
                return;
            }

            // Counts as the same Wi-Fi only when both names are non-empty and equal.
            boolean equalWifi = StringUtils.isNotEmpty(selfWifi) && StringUtils.isNotEmpty(ccWifi) && selfWifi.equals(ccWifi);

            // Reports only when the expected SSID is known and differs. For example, ccWifi "A"
            // and selfWifi "B" give onNetworkChanged("A", "B"), and with Wi-Fi off the second
            // argument is "".
            if (listener != null && !equalWifi && StringUtils.isNotEmpty(ccWifi)) {
                listener.onNetworkChanged(ccWifi, hasWifiConnected ? selfWifi : "");
            }
        }
    };

    /**
     * Zeroes the displayed time but not elapsedSeconds; startTimer zeroes that counter on the next
     * start.
     */
    public void resetTimer() {
        timerState = 0;
        handler.removeCallbacks(timerTask);
        elapsedTime = new TimeFormatResult("00", "00", "00");
    }

    @Override
    public void onResolutionChanged(int i, int i1) {
        // Only logs the two raw arguments.
        Log.d("ScreenLiveService", String.format(Locale.CHINA, "onUploadSpeedTestProgress: progress:%s mode:%s", i, i1));
    }

    @Override
    public void onEncoderConfigChanged(int i, int i1, int i2, int i3, int i4, int i5, boolean b, int i6) {
        // Only logs the raw arguments; nothing else is done with them.
        Log.d("ScreenLiveService", String.format(Locale.CHINA, "onUploadSpeedTested code:%s durationMs:%s speed:%s network:%s vbrLevel:%s vbr:%s bNotifyUploadTest:%s mode:%s",
                i, i1, i2, i3, i4, i5, b, i6));
    }

    // 引擎回调事件
    @Override
    public void onEvent(int code, int arg1, int arg2, Object o) {
        // 前面的负数表示错误，后面的arg表示错误或者程序的状态
        StringBuilder sb = new StringBuilder(128);
        // Each case may set the toast text, mark an error, or prepare a runnable. notifyListener
        // then delivers all of them on the UI thread.
        boolean liveError = false;
        Runnable runnable = null;

        switch (code) {
            // Code 2004 is ignored: no toast, error report or runnable.
            case 2004: {
                break;
            }
            case 1005: {
                String str = "打开麦克风失败";
                sb.append(str);
                break;
            }
            case 1008: {
                String str = "";
                sb.append(str);
                break;
            }
            // Every code in this group is reported through onLiveError with empty toast text, so
            // notifyListener shows no toast. The timer stop is attached after the switch.
            case -4017:
            case -4016:
            case -4015:
            case -4014:
            case -4013:
            case -4010:
            case -4009:
            case -4008:
            case -4007:
            case -4006:
            case -4005:
            case -4004:
            case -4002: {
                String str = "";
                sb.append(str);
                liveError = true;
                break;
            }
            case -4003: {
                String str = "发送初始数据异常";
                sb.append(str);
                break;
            }
            // Per the existing comment, this code means the connection succeeded. The runnable
            // starts the timer and forwards the code through onLiveEvent.
            case 1003: {
                // 连接成功，启动计时器
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A repeated 1003 while the timer is running neither restarts the count
                        // nor notifies again.
                        if (timerState == 1) {
                            return;
                        }

                        startTimer();

                        if (listener != null) {
                            listener.onLiveEvent(code);
                        }
                    }
                };

                // Sends {"eventid":101,"msg":{"tool":"game","from":"android"}} as a user frame.
                // "tool" is "" when fromEntProjection is true.
                if (engine != null) {
                    JSONObject j = new JSONObject();
                    try {
                        j.put("eventid", 101);
                        JSONObject data = new JSONObject();
                        data.put("tool", fromEntProjection ? "" : "game");
                        data.put("from", "android");
                        j.put("msg", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String str = j.toString();
                    Log.i("ScreenLiveService", "send user frame:" + str, true);
                    engine.sendUserFrame(str);
                }
                break;
            }
            default: {
                // Codes not handled above are only logged, and only when LiveEventCode.isError
                // accepts them; notifyListener still runs with empty text.
                if (LiveEventCode.isError(code)) {
                    Log.d("ScreenLiveService", "[onLiveEvent-" + code + "] live error!", true);
                }
                break;
            }
        }

        // For the error group this replaces any earlier runnable with one that stops the timer.
        if (liveError) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    stopTimer();
                }
            };
        }
        notifyListener(runnable, liveError, code, sb.toString());
        Log.d("ScreenLiveService", String.format(Locale.CHINA, "code:%s arg1:%s arg2:%s", code, arg1, arg2), true);
    }
}
