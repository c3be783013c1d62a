/*
 * Keeps a foreground service running that moves a floating tool window with the app's foreground
 * state. A Timer thread checks every 300 ms whether the app is in the foreground and posts message
 * 0 or 1 to a main-thread Handler. Message 0 calls refreshFloat. Message 1 shows the float window
 * with the stored start intent. onStartCommand re-posts the notification, registers the stop
 * receiver and stores the intent when its permission extra is true. releaseResources tears down
 * the timer, queued messages, window and receiver, and it runs from both onDestroy and
 * onTaskRemoved.
 */
package com.netease.ccrecordlive.activity.living.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.NotificationUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class LivingToolFloatWindowService extends Service {

    private Intent startIntent;
    /**
     * Static flag set to true under the class lock each time the foreground notification is
     * posted. Other classes can read it without holding a service instance.
     */
    public static boolean running = false;


    /**
     * Runs on the Timer's background thread, so it only posts message codes and leaves all window
     * work to messageHandler.
     */
    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            if (DeviceUtils.isAppInForeground(getApplicationContext())) {
                messageHandler.sendEmptyMessage(0);
            } else {
                messageHandler.sendEmptyMessage(1);
            }
        }
    }

    private Timer refreshTimer;
    /**
     * A TimerTask can be scheduled only once, so this single task pairs with the single timer
     * created in onCreate.
     */
    private RefreshTask refreshTask = new RefreshTask();

    // 停止服务的广播接收者
    private boolean receiverRegistered = false;
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check mainly guards a null intent. On
            // this action the float window is refreshed and the service keeps running.
            if (intent != null && intent.getAction().equals("com.netease.ccrecordlive.tool.floatwindow.stop.service")) {
                LivingToolFloatWindowManager.refreshFloat();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LivingToolFloatWindowManager.refreshFloat();
                    break;
                case 1:
                    LivingToolFloatWindowManager.showFloatWindow(getApplicationContext(), startIntent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The first check runs with no delay and then every 300 ms. At a fixed rate, runs that
            // start late are caught up in quick succession.
            refreshTimer.scheduleAtFixedRate(refreshTask, 0, 300);
        }
        Log.info("TAG_LIVING_ROOM_TOOL", "server onCreate " + this, true);
    }

    /**
     * 开启服务
     */
    private void startForegroundNotification() {
        Log.info("TAG_LIVING_ROOM_TOOL", "doStartForeground " + this, true);
        // The same ID is used on every call, so repeated calls from onStartCommand replace one
        // notification instead of adding more.
        final int NOTIFY_ID = 1234;
        final String ID = "ccrecord_live_play";
        final String TITLE = "CC手游开播助手";
        final Notification notification = NotificationUtil.buildNotification(ID, TITLE,
                "悬浮窗服务", null, R.drawable.notify_logo, null, AppResHelper.getColor(R.color.color_ff5b7e));
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(NOTIFY_ID, notification);
        synchronized (LivingToolFloatWindowService.class) {
            running = true;
        }

        Log.info("TAG_LIVING_ROOM_TOOL", "RefreshTask : isForegroundRunning = " +
                DeviceUtils.isAppInForeground(getApplicationContext()) + " " + this, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.info("TAG_LIVING_ROOM_TOOL", "onStartCommand " + startId + " " + this, true);

        // 开启服务
        startForegroundNotification();

        // Set before registering, so releaseResources knows the receiver needs unregistering.
        receiverRegistered = true;
        final IntentFilter filter = new IntentFilter("com.netease.ccrecordlive.tool.floatwindow.stop.service");
        // From API 33 the three-argument overload with RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out. Older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopReceiver, filter);
        }

        // The extra defaults to false when absent. startIntent is assigned only when it is true,
        // so otherwise it keeps its previous value, which may be null.
        final boolean permission = intent.getBooleanExtra("key_has_float_window_permission", false);
        if (permission) {
            Log.info("TAG_LIVING_ROOM_TOOL", "float window service : has float window permission!!!", true);
            try {
                startIntent = intent;
            } catch (Exception e) {
                Log.error("TAG_LIVING_ROOM_TOOL", e, true);
            }
        } else {
            Log.d("TAG_LIVING_ROOM_TOOL", "float window service : no float window permission!!!", true);
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the permission extra is read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Log.e("TAG_LIVING_ROOM_TOOL", "server onDestroy " + this, true);
        super.onDestroy();
        releaseResources();
    }


    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        Log.e("TAG_LIVING_ROOM_TOOL", "server onTaskRemoved " + this, true);
        releaseResources();
    }

    /**
     * Runs from both onDestroy and onTaskRemoved. The null check and the flag turn a second call
     * into only a hide and a log line.
     */
    private void releaseResources() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Drops queued 0 and 1 messages that the timer posted before it was cancelled, so a
        // pending show cannot reopen the window after the hide below.
        messageHandler.removeCallbacksAndMessages(null);
        LivingToolFloatWindowManager.hideFloatWindow(getApplicationContext());
        if (stopReceiver != null && receiverRegistered) {
            unregisterReceiver(stopReceiver);
            receiverRegistered = false;
        }

        Log.info("TAG_LIVING_ROOM_TOOL", "RefreshTask : isForegroundRunning = " +
                DeviceUtils.isAppInForeground(getApplicationContext()) + " " + this, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service only works when it is started.
        return null;
    }

}
