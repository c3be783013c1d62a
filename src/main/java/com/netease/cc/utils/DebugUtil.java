/*
 * Debug-panel helpers. The switches write booleans into the settings preferences from
 * DebugEnvUtil, and the other actions hand log upload to LogFileUploader or copy the app's
 * database files to external storage.
 */
package com.netease.cc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.utils.io.IoUtils;
import com.netease.cc.utils.upload.LogFileUploader;
import com.netease.ccrecordlive.application.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Switches and actions of the debug panel.
 */
public class DebugUtil {

    public static SharedPreferences getPreferences(Context context) {
        return DebugEnvUtil.getSettingsPrefs(context);
    }

    public static void uploadLog() {
        LogFileUploader.uploadLogs();
    }

    /** Read at start into ServerUrls.debugMode (dev servers, no click upload). */
    public static void setBuildDev(boolean enabled) {
        // apply() writes in the background; the value only takes effect when it is read at the
        // next start.
        getPreferences(AppContext.getInstance()).edit().putBoolean("config_debug", enabled).apply();
    }

    public static void setLeakCheck(boolean enabled) {
        getPreferences(AppContext.getInstance()).edit().putBoolean("config_checkleak", enabled).apply();
    }

    /** Copies every database file of the app to &lt;external files&gt;/databases for inspection. */
    public static void copyDatabaseToSdCard() {
        Context context = AppContext.getInstance();
        File external = context.getExternalFilesDir(null);
        // The database directory is found as the parent of the path of one named database;
        // listFiles gives null when that directory does not exist.
        File[] databases = context.getDatabasePath("common.db").getParentFile().listFiles();
        if (external == null || databases == null) {
            return;
        }
        File target = new File(external, "databases");
        // The folder is created only when missing; if that fails nothing is copied.
        if (!target.exists() && !target.mkdirs()) {
            return;
        }
        // Every entry in the directory is copied under the same name, overwriting an earlier copy.
        for (File db : databases) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(db);
                out = new FileOutputStream(new File(target, db.getName()));
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException ignored) {
            } finally {
                // Both streams are closed for each file, even after a failure or when one was
                // never opened.
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        }
    }
}
