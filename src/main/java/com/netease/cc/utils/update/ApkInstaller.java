/*
 * Hands a downloaded APK file to the system installer by starting a view intent from the app's
 * current activity. It does nothing if the file is null or missing, or if no activity is current.
 */
package com.netease.cc.utils.update;

import android.content.Intent;

import com.netease.cc.fileshare.FileUriHelper;
import com.netease.ccrecordlive.application.AppContext;

import java.io.File;

/**
 * 安装包安装
 */
public class ApkInstaller {


    public static void installApk(File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        if (AppContext.getInstance().currentActivity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriHelper.setFileIntent(AppContext.getInstance().currentActivity, intent, "application/vnd.android.package-archive",
                apkFile, false);
        AppContext.getInstance().currentActivity.startActivity(intent);
    }
}
