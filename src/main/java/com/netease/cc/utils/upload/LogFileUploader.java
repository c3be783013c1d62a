/*
 * Uploads the app's zipped logs, with the uploading flag keeping it to one run at a time.
 * uploadLogs asks the server for an upload URL and a download URL, then a worker thread zips the
 * logs through the LogFileManager given to setLogHandler and passes LOG_ZIP_PATH to
 * FileUploadFactory.createZipUploadTask. On success the archive and old logs are deleted, the
 * crash flag is cleared and the download URL is reported back; each failure goes to
 * ReportUtils.reportUploadDebugFailed with its own key.
 */
package com.netease.cc.utils.upload;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.LogFileManager;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.CcDirectories;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class LogFileUploader {

    public static final String LOG_ZIP_PATH = CcDirectories.rootDir + "/log.zip";

    /**
     * Optional; when unset, tryFlushLogs returns false and the file cleanup in onLogsUploaded is
     * skipped.
     */
    private static LogFileManager logHandler;

    /**
     * Set when an upload is requested, and cleared on every outcome. Further calls are blocked
     * until then.
     */
    private static volatile boolean uploading = false;

    public static void setLogHandler(LogFileManager handler) {
        logHandler = handler;
    }

    protected static boolean tryFlushLogs() throws IOException {
        // An IOException from zipLogs propagates to LogUploadRunnable, which reports it as
        // ERROR_ZIP_LOG_FILE.
        return logHandler != null ? logHandler.zipLogs() : false;
    }

    public static void uploadLogs() {
        // The check and the set share one class lock, so two concurrent callers cannot both pass.
        synchronized (LogFileUploader.class) {
            if (uploading) return;
            uploading = true;
        }
        // The crash flag is read before the request is sent, and clearPendingLog runs as soon as
        // the request has been issued, without waiting for the upload.
        final boolean existCrashLog = AppSettings.hasCrashLogFlag();
        requestUploadUrls();
        if (existCrashLog) {
            Log.i("LogFileUpload", "LocalLogFileUploadUtil has crash log and upload", true);
            clearPendingLog();
        }
    }

    private static void requestUploadUrls() {
        Log.i("LogFileUpload", "start doUploadLogFiles");
        HttpRequestUtil.uploadClientLog(new BaseHttpCallback() {
            @Override
            public void onResponse(Object result, int response) {
                handleResponse((JSONObject) result, response);
            }

            @Override
            public void onError(Exception err, int statusCode) {
                Log.i("LogFileUpload", "getUploadOrDownloadUrl error:" + statusCode);
                uploading = false;
                ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), "has_no_upload_authority", 0L);
            }

            public void handleResponse(JSONObject response, int status) {
                String resultCode = response.optString("code");
                Log.i("LogFileUpload", "getUploadOrDownloadUrl onResponse:" + resultCode);
                // Compared case-insensitively, so "ok" and "OK" both pass; any other code, or an
                // empty upload_url or download_url, clears uploading and reports
                // has_no_upload_authority.
                if ("ok".equalsIgnoreCase(resultCode)) {
                    JSONObject dataObj = response.optJSONObject("data");
                    final String[] urls = new String[]{
                            dataObj.optString("upload_url"), dataObj.optString("download_url")};
                    Log.i("LogFileUpload", String.format(Locale.getDefault(), "getUploadOrDownloadUrl success: uploadurl:%s, downurl:%s", urls[0], urls[1]));
                    if (StringUtils.isNotEmpty(urls[0])
                            && StringUtils.isNotEmpty(urls[1])) {
                        Log.i("LogFileUpload", "execute upload logs working");
                        // Zipping runs on a new thread; urls[0] is the PUT target and urls[1] the
                        // download URL returned on success.
                        new Thread(new LogUploadRunnable(urls)).start();
                    } else {
                        uploading = false;
                        ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), "has_no_upload_authority", 0L);
                    }
                } else {
                    uploading = false;
                    ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), "has_no_upload_authority", 0L);
                }
            }
        });
    }

    private static void clearPendingLog() {
        // Reports the stored crash time once and then blanks it, so a later call finds it empty
        // and reports nothing.
        String lastCrashTime;
        lastCrashTime = AppSettings.getLastCrashTime();
        if (StringUtils.isNotEmpty(lastCrashTime)) {
            ReportUtils.reportClientCrash2(AppContext.getInstance(), lastCrashTime);
            AppSettings.setLastCrashTime("");
        }
    }

    private static void onLogsUploaded(String downloadUrl) {
        // A failing deleteOldLogs is ignored, so the crash flag is still cleared and the success
        // report still sent.
        if (logHandler != null) {
            logHandler.deleteArchive();
            try {
                logHandler.deleteOldLogs();
            } catch(IOException ignored) {
            }
        }
        // Read before it is cleared so the report says whether this upload carried a crash.
        boolean hasCrash = AppSettings.hasCrashLogFlag();
        AppSettings.setCrashLogFlag(false);
        Log.i("LogFileUpload", "execute upload logs work and delete last log files success:" + downloadUrl);
        sendUploadSuccessInfo(downloadUrl, hasCrash);
    }

    private static void sendUploadSuccessInfo(String downloadUrl, boolean hasCrash) {
        // Binds the download URL on the server; a failure here only produces a bind_file_error
        // report and does not touch the uploading flag.
        HttpRequestUtil.reportCrash(downloadUrl, hasCrash, new BaseHttpCallback() {
            @Override
            public void onResponse(Object result, int response) {
                handleResponse((JSONObject) result, response);
            }

            @Override
            public void onError(Exception err, int statusCode) {
                Log.i("LogFileUpload", "sendUploadFileSuccessInfo fail ", err, true);
                ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), "bind_file_error", 0L);
            }

            public void handleResponse(JSONObject response, int status) {
                Log.i("TAG", "sendUploadFileSuccessInfo success ", true);
            }
        });
    }

    static class LogUploadRunnable implements Runnable {

        private String[] urls;

        LogUploadRunnable(String[] uploadpaths) {
            urls = uploadpaths;
        }

        @Override
        public void run() {
            // Already true from uploadLogs; it stays set until one of the callbacks below or the
            // catch block clears it.
            uploading = true;
            try {
                // An IOException here skips the upload and is reported as ERROR_ZIP_LOG_FILE.
                tryFlushLogs();
                FileUploadFactory.createZipUploadTask(urls, LOG_ZIP_PATH, new FileUploadFactory.UploadCallback() {
                    @Override
                    public void onSuccess(String downloadUrl) {
                        onLogsUploaded(downloadUrl);
                        // Cleared only after onLogsUploaded returns, so a new upload cannot start
                        // while the old archive is still being deleted.
                        uploading = false;
                    }

                    @Override
                    public void onError(int errorType) {
                        Log.i("LogFileUpload", "execute upload logs error:" + errorType, false);
                        uploading = false;
                        // The numeric code becomes the report key through errorKey, so code 4 is
                        // reported as "uploadfile".
                        ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), FileUploadTask.errorKey(errorType), 0L);
                    }
                });
            } catch (Exception e) {
                Log.i("LogFileUpload", "UploadDebugFileTask error", e, true);
                uploading = false;
                ReportUtils.reportUploadDebugFailed(AppContext.getInstance(), "ERROR_ZIP_LOG_FILE", 0L);
            }
        }
    }

}
