/*
 * Sets up the AppDump crash-hunting SDK and handles its crash callbacks. init runs initSdk, which
 * passes project, version and device parameters to the kit, registers two callbacks and starts
 * hunting. The callbacks share one recording path through CrashUtil.recordCrash. On a Java crash,
 * onJavaCrash stamps the current time, finishes every activity and blocks for a while. On a native
 * crash, the pre-post callback reads the crash time that a flag file on external storage holds.
 * setLoginInfo is separate: it adds the logged-in user to the default post entity of
 * AndroidCrashHandler.
 */
package com.netease.cc.crash;

import android.content.Context;
import android.os.Looper;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.utils.ActivityStack;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.io.IoUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AccountEmail;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Date;

/**
 * app dump初始化
 */
public final class AppDump {
    private static final String TAG = "TAG_DEBUG_APP_DUMP";

    /**
     * Catches any exception from SDK setup, so a failed setup never reaches the caller; the
     * failure is logged and its message alone is sent as an "appdump_error" report.
     */
    public static void init() {
        DeviceUtils.isDumpStateEnabled(AppContext.getInstance());
        try {
            initSdk();
        } catch (Exception e) {
            Logger.error(TAG, "异常！@启动初始化AppDump SDK\n" + e);
            ReportUtils.sendReportAsync(AppContext.getInstance(), "appdump_error", Collections.singletonList(e.getMessage()));
        }
    }

    private static void initSdk() {
        final NTCrashHunterKit kit = NTCrashHunterKit.sharedKit();
        kit.init(AppContext.getInstance());
        kit.setParam("project", "cc");
        kit.setParam("appkey", "YOUR_APPDUMP_APP_KEY");

        // The one string fills the engine, resource and client versions; for example, version name
        // "3.1.0" yields "cc-record-3.1.0".
        String appVersion = StringUtils.format("cc-record-%s", DeviceUtils.getVersionName(AppContext.getInstance()));

        Log.debug(TAG, "cc-record-appVersion = " + appVersion);
        kit.setParam("engine_version", appVersion);
        kit.setParam("res_version", appVersion);
        kit.setParam("uid", AppSettings.getDeviceIdType3());
        kit.setParam("client_v", appVersion);

        kit.setBranch("product-release");

        // The lambda captures the kit so that onNativeCrash can ask it whether the previous run
        // ended in a crash.
        kit.setIPrePostCallBack(() -> onNativeCrash(kit));

        kit.setJavaCrashCallBack(AppDump::onJavaCrash);
        // These name the native library and the method within it that the SDK is given for native
        // crash callbacks.
        kit.setSoParam("callback_so_path", "libnativecrashreport.so");
        kit.setSoParam("callback_method_name", "onNativeCrashCallback");

        // Hunting starts only after all parameters and both callbacks are set, so that a crash
        // caught from then on sees the full setup.
        kit.startHuntingCrash();
        Log.debug(TAG, "[initNewAppDump]: " + AppContext.getInstance().getClass().getName(), true);
    }

    /**
     * Returns early without storage permission or when the last run did not crash. Otherwise the
     * first line of the flag file is recorded as the crash time, and the file is deleted so the
     * same flag is not recorded on a later start.
     */
    private static void onNativeCrash(NTCrashHunterKit kit) {
        if (!PermissionChecker.hasStoragePermission(AppContext.getInstance())) {
            return;
        }
        if (!kit.isLastTimeCrash()) {
            return;
        }

        File nativeCrashFlag = new File("/sdcard/.ccnativecrashflag");
        if (nativeCrashFlag.exists()) {
            Log.e(TAG, "onNativeCrashCallback happen", true);
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                fis = new FileInputStream(nativeCrashFlag);
                isr = new InputStreamReader(fis);
                reader = new BufferedReader(isr);
                // The line is passed to recordCrash unchanged, as the time string.
                String time = reader.readLine();
                CrashUtil.recordCrash(time);
                Log.e(TAG, "nativeCrashFlag is valid:" + time + ", delete success:" + nativeCrashFlag.delete(), true);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "native crash file not found:\n" + e.toString(), true);
            } catch (IOException e) {
                Log.e(TAG, "native crash file read ioexception:\n" + e.toString(), true);
            } finally {
                // Closes in the reverse of opening order; each close is quiet, so one failure does
                // not skip the rest.
                IoUtils.closeQuietly(reader);
                IoUtils.closeQuietly(isr);
                IoUtils.closeQuietly(fis);
            }
        }
    }

    /**
     * A Java crash has no stored time, so the current time is used; FD and thread diagnostics are
     * logged only after the crash is recorded and the activities are finished.
     */
    private static void onJavaCrash(Throwable throwable) {
        Log.e(TAG, "onJavaCrashCallback happen", true);
        String time = ReportUtils.formatDate(new Date());
        onCrashCallback(time);
        CrashUtil.logDiagnostics();
    }

    /**
     * Labels the thread "Main" for the main looper's thread, by its own name otherwise, and
     * "Thread" when it is null, then finishes every activity on the stack.
     */
    private static void finishActivities(Thread thread) {
        String threadName;
        if (thread == Looper.getMainLooper().getThread()) {
            threadName = "Main";
        } else if (thread != null) {
            threadName = thread.getName();
        } else {
            threadName = "Thread";
        }

        Log.debug(TAG, StringUtils.format("[%s] crash so finish all activity", threadName), true);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Records the crash, finishes the activities, then blocks the crashing thread for 1500 ms
     * before control returns to the SDK; an interrupt cuts the wait short and is ignored.
     */
    private static void onCrashCallback(String time) {
        Log.e(TAG, "***app崩溃，appdump crashCallBack***", true);
        CrashUtil.recordCrash(time);
        finishActivities(Thread.currentThread());
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
        }
    }

    public static void setLoginInfo(Context context) {
        DeviceUtils.isDumpStateEnabled(context);
        MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
        MyPostEntity entity = networkUtils.getDefaultPostEntity();
        // Host and port are joined with a colon, and the same three values go both into the post
        // entity and into postUserInfo.
        String serverName = ServerUrls.serverHost + ":" + ServerUrls.serverPort;
        String uid = UserSettings.getLoginUid();
        String username = AccountEmail.getAdEmail();
        entity.setParam("server_name", serverName);
        entity.setParam("uid", uid);
        entity.setParam("username", username);
        networkUtils.postUserInfo(uid, username, serverName);
        Log.debug(TAG, "[setLoginInfo]: " + context.getClass().getName(), true);
    }

}
