/*
 * Starts Bugly crash reporting with a user strategy that sets the app version, limits uploads by
 * process and hooks crash handling. The crash callback logs the crash details and calls
 * afterCrash, which records the crash through CrashUtil, finishes every activity and blocks
 * briefly. readProcessName supplies the process-name check.
 */
package com.netease.cc.crash;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.ReportUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class BuglyReporter {
    public static void init(Application application, String appId) {
        Context context = application.getApplicationContext();
        String packageName = context.getPackageName();
        String processName = readProcessName(android.os.Process.myPid());

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(DeviceUtils.getVersionName(AppContext.getInstance()));
        // Uploads happen only when the process name matches the package name or could not be read
        // (null); a process such as "pkg:remote" therefore does not upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                String time = ReportUtils.formatDate(new Date());
                Logger.errorFormat("Bugly", "***app crash，bugly crashCallBack***", true);
                Logger.errorFormat("Bugly", "crashType: %d\nerrorType: %s\nerrorMessage: %s\nerrorStack: %s", crashType, errorType, errorMessage, errorStack);
                afterCrash(crashType, time);
                // Returns an empty map, so no extra key-value data is attached to the report.
                return new ArrayMap<>(1);
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                // No extra binary data is attached.
                return null;
            }
        });
        CrashReport.initCrashReport(context, appId, false, strategy);
        // The user id is the same device id that AppDump sends as "uid", and the channel is fixed.
        CrashReport.setUserId(AppSettings.getDeviceIdType3());
        CrashReport.setAppChannel(context, "CCRecordLive");
    }

    /**
     * FD and thread diagnostics are logged only for crash type 0. Every crash type is recorded,
     * finishes all activities and then holds the thread for 1500 ms; an interrupt ends the wait
     * early and is ignored.
     */
    private static void afterCrash(int crashType, String time) {
        Log.e("Bugly", "***app crash，bugly afterCrashCallback***", true);
        if (crashType == 0) {
            CrashUtil.logDiagnostics();
        }
        CrashUtil.recordCrash(time);
        CrashUtil.finishAllActivities(Thread.currentThread());
        try {
            Log.e("Bugly", "start sleep", true);
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. Any throwable is logged and yields null, which
     * the caller treats as the main process.
     */
    private static String readProcessName(int pid) {
        BufferedReader reader = null;

        String result;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                // cmdline ends in NUL characters, and trim removes every char up to U+0020, NUL
                // included, so "pkg\0" becomes "pkg".
                line = line.trim();
            }

            result = line;
            return result;
        } catch (Throwable t) {
            Logger.logThrowable("Bugly", t);
            result = null;
        } finally {
            // The reader is closed on both the success and the failure path; a failed close is
            // only logged and does not change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.logThrowable("Bugly", e);
                }
            }

        }

        return result;
    }
}
