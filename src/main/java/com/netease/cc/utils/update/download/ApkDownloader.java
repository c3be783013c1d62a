/*
 * Downloads an APK to <dir>/<versionName>.apk, resuming a partial <versionName>.tmp with an HTTP
 * Range request. startDownload stores the listener, directory, version and silent flag in fields
 * that the asynchronous callbacks read later, so a second startDownload on the same instance
 * replaces the values the first download's callbacks will use. An existing .apk completes at once;
 * otherwise the body is streamed into the .tmp file and progress is posted to the main thread. On
 * success the .tmp is renamed to .apk, the listener is told, and the APK is installed unless
 * silent.
 */
package com.netease.cc.utils.update.download;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.builder.RequestBuilder;
import com.netease.cc.common.okhttp.callback.HttpRequestConfig;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.update.ApkInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.Response;

public class ApkDownloader {

    private HttpCall call;
    private String dir;
    private boolean silent;
    private DownloadListener listener;
    private String versionName;

    public void startDownload(String downloadUrl, final String filePath, final String versionName, boolean
            apkSilent, DownloadListener listener)
            throws Exception {
        // An empty URL throws before any field or file is touched.
        if (StringUtils.isEmpty(downloadUrl)) {
            throw new IOException("downloadUrl is null");
        }
        this.listener = listener;
        this.dir = filePath;
        this.versionName = versionName;
        this.silent = apkSilent;

        File downloadApkFile = buildApkFile(dir, versionName, true);
        // Existence is the only test, so any file already named <version>.apk completes at once
        // without network access; the listener must be non-null on this path.
        if (isFileValid(downloadApkFile)) {
            // 已下载过，直接回调完成
            Log.debug("yks", String.format("startDownloadApk %s filePath = %s versionName = %s",
                    downloadUrl, filePath, versionName));
            listener.onComplete();
            return;
        }

        File tempApkFile = buildApkFile(dir, versionName, false);
        // A leftover .tmp is kept so that its length becomes the resume offset.
        if (!tempApkFile.exists()) {
            tempApkFile.createNewFile();
        }

        downloadToFile(downloadUrl, tempApkFile);
    }

    /**
     * Clearing listener also silences progress and failure tasks already posted to the main
     * thread, because each of them checks it again.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        listener = null;
    }

    private void downloadToFile(String downloadUrl, final File tempFile) throws Exception {
        // The bytes already in the .tmp set the request: for example, 1,048,576 bytes on disk send
        // Range: bytes=1048576-, while an empty file requests the whole body.
        long curLength = tempFile.length();
        final RequestBuilder requestBuilder = HttpClient.getInstance().url(downloadUrl);
        if (curLength > 0) {
            String range = String.format(Locale.US, "bytes=%d-", curLength);
            requestBuilder.addHeader("Range", range);
        }

        call = requestBuilder.build();
        String _downloadUrl = downloadUrl;
        Log.debug("ykts", String.format("startDownload download url = %s curLength = %s request headers = %s ",
                _downloadUrl, curLength, call.getRequest().getHeaders()));
        call.enqueue(new HttpRequestConfig() {
            // Returns the temp file only when the whole body was written; onResponse treats null
            // as nothing to finish.
            @Override
            public Object parseNetworkResponse( Response response, int requestId ) throws Exception {
                Log.debug("ykts", String.format("startDownload parseNetworkResponse headers = %s ", response.headers()
                        .toString()));
                // A broken stream leaves a partial .tmp file: no file is handed on, so it is
                // neither renamed to .apk nor installed.
                return writeResponseBody(tempFile, response) ? tempFile : null;
            }

            @Override
            public void onError( Exception e, int requestId ) {
                if (listener != null) {
                    listener.onFailed(e.getMessage());
                }
                Log.error("ykts", String.format("startDownload error code = %s", requestId), e, true);
            }

            @Override
            public void onResponse( Object response, int requestId ) {
                Log.info("ykts", String.format("startDownload response = %s", requestId), false);
                // A null response means the write failed, and that failure was already posted by
                // writeResponseBody.
                if (response == null) {
                    return;
                }
                File apkFile = buildApkFile(dir, versionName, true);
                // On a failed rename the listener gets an error instead of completion, and nothing
                // is installed.
                if (tempFile.renameTo(apkFile)) {
                    if (listener != null) {
                        listener.onComplete();
                    }

                    // Silent downloads are saved but not installed here, and they also receive no
                    // progress events.
                    if (!silent) {
                        ApkInstaller.installApk(apkFile);
                    }
                } else if (listener != null) {
                    listener.onFailed("rename apk file failed");
                }
            }
        });
    }

    /**
     * Appends only when the server answers 206; any other status truncates the .tmp. The stream is
     * opened before the length is read, so after truncation the count starts at 0. For example,
     * 1,000,000 bytes on disk and a 206 reply of 4,000,000 give a total of 5,000,000, and after a
     * 4096-byte read the progress is about 0.2008.
     */
    private boolean writeResponseBody( final File tempFile, Response response ) {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(tempFile, response.code() == 206);
            byte[] data = new byte[4096];
            is = response.body().byteStream();

            long downloadSoFar = tempFile.length();
            final long totalSize = downloadSoFar + response.body().contentLength();

            for (int count = is.read(data); count != -1; count = is.read(data)) {
                downloadSoFar += count;
                os.write(data, 0, count);
                if (listener != null && !silent) {
                    // Copied into a final local for the posted task, since the loop keeps changing
                    // downloadSoFar; every chunk posts its own task.
                    final long downloaded = downloadSoFar;
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onProgress(downloaded * 1.0f / totalSize, totalSize);
                            }
                        }
                    });
                }
            }
            os.flush();
            return true;
        } catch (final Exception e) {
            // Failures go to the listener on the main thread, and the method returns false.
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(e.getMessage());
                    }
                }
            });
        } finally {
            // Errors while closing the streams are ignored; the outcome has already been decided.
            try {
                response.body().close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * True for any existing file; neither size nor content is checked.
     */
    private boolean isFileValid( File apkFile ) {
        if (apkFile == null) {
            return false;
        }
        if (!apkFile.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Build apk by filePath and versionName.
     *
     * @param isDownloadApk when false, downloading apk, just use "tmp" as suffix.
     */
    private File buildApkFile( String dir, String versionName, boolean isDownloadApk ) {
        // For example, directory updates and version 3.1.0 give updates/3.1.0.apk when finished
        // and updates/3.1.0.tmp while downloading.
        String fileName = "%s.%s";
        if (isDownloadApk) {
            fileName = String.format(fileName, versionName, "apk");
        } else {
            fileName = String.format(fileName, versionName, "tmp");
        }
        return new File(dir, fileName);

    }
}
