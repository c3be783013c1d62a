/*
 * Sets up logging, image loading, server addresses, the projection SDK, lifecycle tracking and
 * receivers when the process starts. It also holds process-wide state: the front activity, the
 * login account and the current room. It drives the TCP heartbeat on the main handler, the
 * press-back-twice exit, and a restart that launches the launch screen before killing the process.
 * Third-party SDKs start here only if the privacy agreement was already accepted. getInstance
 * returns null until onCreate has run.
 */
package com.netease.ccrecordlive.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.widget.Toast;

import com.netease.cc.common.broadcast.ReceiverRegistry;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.TCPConstants;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.lifecycle.ActivityLifecycleTracker;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.utils.ActivityStack;
import com.netease.cc.utils.DebugEnvUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.UMengUtils;
import com.netease.cc.utils.bitmap.ImageHeaderDownloader;
import com.netease.cc.utils.upload.LogFileUploader;
import com.netease.cclive.projectionscreen.ProjectionSdk;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.CcDirectories;
import com.netease.ccrecordlive.constants.NotificationChannels;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.UrsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用进程对象：全局状态（当前页面、登录账号、房间号）、心跳、退出与重启。
 */
public class AppContext extends Application {

    private static AppContext instance;

    /**
     * The activity now in front: set when one is created or resumed, cleared when that one is
     * destroyed.
     */
    public Activity currentActivity;

    /**
     * Main-looper handler; the heartbeat task is posted here, so heartbeats are sent from the main
     * thread.
     */
    public Handler mainHandler;

    // 登录账号，setAccount 写入
    public int accountType;
    public String accountName;
    public String accountToken;

    /** The room and channel now entered, and the room's template (app id). */
    public int currentRoomId;
    public int currentChannelId;
    public int currentRoomTemplate;

    /**
     * elapsedRealtime of the last back press that showed the toast; 0 means there has been none
     * yet.
     */
    private long lastBackPressTime = 0;

    /**
     * Re-posts itself after each send, so one start gives a heartbeat every interval until its
     * callbacks are removed.
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            TcpClient.getInstance().sendHeartbeat();
            mainHandler.postDelayed(this, TCPConstants.HEARTBEAT_INTERVAL);
        }
    };

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: ErrorCodeMessages, CcDirectories and others read it at class init.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());

        // BehaviorLog's logger below writes through Log, so Log is set up first.
        LogFileUploader.setLogHandler(Log.init(CcDirectories.logDir, LogFileUploader.LOG_ZIP_PATH, true));
        BehaviorLog.init(this, new BehaviorLog.Logger() {
            @Override
            public void log(String tag, String msg, Throwable throwable) {
                Log.info(tag, msg, throwable, true);
            }
        });
        BehaviorLog.setEnabled(true);

        ImageHeaderDownloader imageDownloader = new ImageHeaderDownloader(this);
        // Image requests carry the app version name and a device id prefix as headers.
        imageDownloader.setHeaders(DeviceUtils.getVersionName(this), DeviceUtils.getDeviceIdPrefix3());
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(imageDownloader)
                .build());

        // 调试环境与本机服务地址，在第一个页面之前读出
        ServerUrls.debugMode = DebugEnvUtil.getSettingsPrefs(this).getBoolean("config_debug", false);
        ServerUrls.setBaseUrl(AppSettings.getDebugHttpBaseUrl());
        // 局域网投屏SDK：应用、日志目录与版本
        ProjectionSdk.init(this, ServerUrls.debugMode, CcDirectories.logDir, DeviceUtils.getVersionName(this));

        // Registered during onCreate, before any activity is created, so currentActivity is
        // tracked from the first screen on.
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        ReceiverRegistry.getInstance().register();
        NotificationChannels.init();

        // 已同意隐私协议时，每次启动都初始化第三方SDK（首次同意时由启动页初始化）
        if (AppSettings.isUserAgreeAgreementInAppStart()) {
            UMengUtils.initUMeng(this);
            initUrsSdk();
            AppStartup.start();
        }
    }

    /**
     * Gets the login SDK's app id and key (AppSettings urs id / private key) when none is stored
     * yet; the login SDK itself needs no other set-up for product "cc".
     */
    public static void initUrsSdk() {
        UrsUtils.initUrsInfo();
    }

    /**
     * Plain assignment with no checks; the three values are replaced together.
     */
    public void setAccount(int type, String name, String token) {
        accountType = type;
        accountName = name;
        accountToken = token;
    }

    /**
     * Sends a heartbeat every TCPConstants.HEARTBEAT_INTERVAL until stopHeartbeat; calling it again
     * restarts the interval.
     */
    public void startHeartbeat() {
        // Removing first leaves at most one pending task, so repeated starts never double the
        // heartbeat rate.
        mainHandler.removeCallbacks(heartbeatTask);
        mainHandler.postDelayed(heartbeatTask, TCPConstants.HEARTBEAT_INTERVAL);
    }

    public void stopHeartbeat() {
        mainHandler.removeCallbacks(heartbeatTask);
    }

    /**
     * 再按一次退出：两秒内第二次按返回键退出应用
     */
    public void handleBackPress() {
        long now = SystemClock.elapsedRealtime();
        // Example: presses at 10 000 ms and 11 500 ms exit. A second press at 12 500 ms is 2 500
        // ms later, so it only shows the toast again and becomes the new reference time.
        if (lastBackPressTime > 0 && now - lastBackPressTime < 2000) {
            exitApp();
        } else {
            lastBackPressTime = now;
            Toast.makeText(this, R.string.app_exit_press_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishes every activity, closes the TCP connection and ends the process.
     */
    public void exitApp() {
        Log.info("AppContext", "exitApp", true);
        ActivityStack.getInstance().finishAll();
        if (currentActivity != null) {
            currentActivity.finish();
        }
        // The connection is closed and UMeng is told before the kill, since nothing in this
        // process runs after killProcess.
        TcpClient.getInstance().close();
        UMengUtils.onKillProcess(this);
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts the launch screen in a new task and ends this process, so settings read at start
     * (such as the debug environment) take effect.
     */
    public void restart() {
        Log.info("AppContext", "restart", true);
        // The launch intent is started before exitApp kills this process. NEW_TASK lets it start
        // from the application context, and CLEAR_TASK drops the old task.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        exitApp();
    }

    private class CurrentActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Set at creation too, so the field already holds the new activity before its first
            // resume.
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is still the tracked one, so destroying a
            // background activity leaves the front one in place.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
