/*
 * Runs one file upload while tracking its progress in the status field. startUpload checks the
 * file, reads the app's cc_token and fetches an upload URL and headers from
 * ServerUrls.uploadLinkUrl, then posts uploadFile to the main handler to POST the file.
 * startUploadWithUrls skips the token step and PUTs a zip to a given URL. cancel moves the status
 * to STATUS_CANCEL, which the token callbacks and the posted runnables check before doing anything
 * further, while failures reach UploadCallback.onError with codes 2 to 5.
 */
package com.netease.cc.utils.upload;

import android.os.Looper;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONObject;
import com.netease.cc.utils.io.IoUtils;

public class FileUploadTask {


    /**
     * Non-null only while the token GET is outstanding; both of its callbacks and cancel reset it
     * to null.
     */
    private HttpCall tokenRequest;
    /**
     * The file POST or PUT, kept so cancel can abort it.
     */
    private HttpCall uploadRequest;

    private FileUploadFactory.ProgressListener progressListener;

    /**
     * Stored by both start methods and read later by uploadFile or uploadZipFile, which run after
     * a handler post, so it has to be set before the post.
     */
    private String filePath;

    public void startUpload(final String filePath, final FileUploadFactory.UploadCallback callback) {
        // Resetting both requests and the status lets the same task object be started again
        // without a later cancel() touching a request from the previous run.
        tokenRequest = null;
        uploadRequest = null;
        setStatus(STATUS_INIT);
        // An invalid path fails synchronously with code 5, which errorKey maps to "other", before
        // any network call; status stays STATUS_INIT, so isActive() returns false.
        if (!IoUtils.isValidFile(filePath)) {
            callback.onError(5);
            return;
        }
        this.filePath = filePath;

        setStatus(STATUS_PREPARE);

        final String uploadToken = AppSettings.getCcToken();

        setStatus(STATUS_TOKEN);
        // A missing session token fails with code 2, reported as "cctoken", before any request is
        // built.
        if (StringUtils.isEmpty(uploadToken)) {
            callback.onError(2);
            return;
        }

        // Looper.myLooper() is null on a thread without a looper, which compares unequal to the
        // main looper, so such threads take the executeSync branch in buildTokenRequest.
        Looper looper = Looper.myLooper();
        boolean isInMainThread = looper == Looper.getMainLooper();

        setStatus(STATUS_GET_UPLOAD_FILE_TOKEN);
        tokenRequest = buildTokenRequest(uploadToken, new BaseHttpCallback() {
            @Override
            public void onResponse(Object result, int response) {
                handleResponse((JSONObject) result, response);
            }

            @Override
            public void onError(Exception err, int statusCode) {
                Log.e("abc", String.format("getGeneralFileUploadToken onFailure errorResponse = %s", err.toString()), true);
                tokenRequest = null;
                // A cancelled task reports nothing here; otherwise the failure becomes STATE_ERROR
                // and code 3, reported as "getUploadFileToken".
                if (status != STATUS_CANCEL) {
                    setStatus(STATE_ERROR);
                    callback.onError(3);
                }
            }

            public void handleResponse(JSONObject response, int status) {

                Log.i("abc getGeneralFileUploadToken success ", String.format(" response = %s",response.toString()), false);
                tokenRequest = null;
                // FileUploadTask.this is needed because the status parameter of this method
                // shadows the field.
                if (FileUploadTask.this.status == STATUS_CANCEL) {
                    Log.d("abc getGeneralFileUploadToken  success", "return because task canceled", false);
                    return;
                }

                // The server signals success with result 0; optInt also returns 0 when the key is
                // missing, so a response without "result" goes on to read "data".
                if (response.optInt("result") != 0) {
                    callback.onError(3);
                    return;
                }
                JSONObject dataJsonObj = response.optJSONObject("data");
                if (dataJsonObj != null) {
                    final String uploadUrl = dataJsonObj.optString("url");
                    JSONObject headerJsonObj = dataJsonObj.optJSONObject("headers");
                    if (headerJsonObj == null) {
                        callback.onError(3);
                        return;
                    }

                    // Copies every header from the token response into an insertion-ordered map;
                    // optString turns non-string values into their string form, and the map is
                    // sent with the file POST.
                    Iterator it = headerJsonObj.keys();
                    final Map<String, String> headers = new LinkedHashMap<>();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = headerJsonObj.optString(key);
                        headers.put(key, value);
                    }

                    setStatus(STATUS_UPLOAD_FILE);
                    // The upload starts from a Runnable on the main handler, so a cancel() that
                    // lands between this post and its execution is honoured by the status check
                    // inside run().
                    AppContext.getInstance().mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (FileUploadTask.this.status == STATUS_CANCEL) {
                                return;
                            }
                            try {
                                uploadFile(uploadUrl, headers, callback);
                            } catch (Exception ex) {
                                setStatus(STATE_ERROR);
                                callback.onError(4);
                            }
                        }
                    });
                } else {
                    setStatus(STATE_ERROR);
                    callback.onError(3);
                }
            }
        }, isInMainThread);
    }

    /**
     * Sends GET uploadLinkUrl with cc_token set to the session token and type set to 1, and
     * returns the request so the caller can store it for cancel.
     */
    private HttpCall buildTokenRequest(String token, BaseHttpCallback callback, boolean isInMainThread) {
        HttpCall request = HttpClient.get().url(ServerUrls.uploadLinkUrl)
                .addParams("cc_token", token)
                .addParams("type", String.valueOf(1))
                .build();
        // The dispatch method follows the caller's thread: execute() on the main looper's thread,
        // executeSync() on any other.
        if (isInMainThread) {
            request.execute(callback);
        } else {
            request.executeSync(callback);
        }
        return request;
    }

    public void cancel() {
        // Once cancelled or complete, a task ignores cancel; a task in STATUS_INIT or STATE_ERROR
        // can still be moved to STATUS_CANCEL.
        if (status != STATUS_CANCEL && status != STATUS_COMPLETE) {
            if (tokenRequest != null) {
                tokenRequest.cancel();
                tokenRequest = null;
            }
            if (uploadRequest != null) {
                uploadRequest.cancel();
                uploadRequest = null;
            }

            // With the listener dropped, the null check in inProgress keeps any later progress
            // from reaching the caller.
            progressListener = null;
            setStatus(STATUS_CANCEL);
        }
    }


    public boolean isActive() {
        // Active covers statuses 1 through 4: PREPARE, TOKEN, GET_UPLOAD_FILE_TOKEN and
        // UPLOAD_FILE.
        return status != STATUS_CANCEL && status != STATUS_INIT && status != STATE_ERROR && status != STATUS_COMPLETE;
    }

    public void setProgressListener(FileUploadFactory.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private void uploadFile(final String url, final Map<String, String> headers, final FileUploadFactory.UploadCallback callback) {
        // The file is checked again because it may have gone between the start call and this
        // posted runnable; a missing file gives code 5.
        final File file = new File(filePath);
        if (!file.exists()) {
            callback.onError(5);
            return;
        }
        // The POST carries the headers from the token response, and the response's "url" field is
        // what onSuccess receives.
        uploadRequest = HttpClient.postFile().url(url).file(file).headers(headers).build();
        uploadRequest.execute(new BaseHttpCallback() {
            @Override
            public void onResponse(Object result, int response) {
                handleResponse((JSONObject) result, response);
            }

            @Override
            public void onError(Exception err, int statusCode) {
                setStatus(STATE_ERROR);
                callback.onError(4);
            }

            public void handleResponse(JSONObject response, int status) {

                // Any response that reaches this method marks the task complete; the "url" field
                // is read with optString and handed to onSuccess.
                final String uploadFileUrl = response.optString("url");
                Log.d("abc upload File Success", String.format("response = %s ", response.toString()), false);
                setStatus(STATUS_COMPLETE);
                callback.onSuccess(uploadFileUrl);
            }

            @Override
            public void inProgress(float progress, float netSpeed, long total, int id) {
                super.inProgress(progress, netSpeed, total, id);
                Log.d("xyz abc ", String.format("inProgress progress = %s speed = %s total = %s ", progress, netSpeed, total));
                if (progressListener != null) {
                    // The float progress is truncated toward zero, so 42.9 is reported as 42.
                    progressListener.onProgress((int) progress);
                }
            }
        });
    }

    /**
     * Uploads the file straight to urls[0]; urls[1] is passed to the callback on success.
     */

    public void startUploadWithUrls(final String filePath, final String[] urls, final FileUploadFactory.UploadCallback callback) {
        // Same reset and file check as startUpload, but no token is needed, so status goes from
        // PREPARE straight to UPLOAD_FILE.
        tokenRequest = null;
        uploadRequest = null;
        setStatus(STATUS_INIT);
        if (!IoUtils.isValidFile(filePath)) {
            callback.onError(5);
            return;
        }
        this.filePath = filePath;

        setStatus(STATUS_PREPARE);

        setStatus(STATUS_UPLOAD_FILE);
        // As in the token path, the PUT is deferred to the main handler and skipped if cancel()
        // ran first.
        AppContext.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (FileUploadTask.this.status == STATUS_CANCEL) {
                    return;
                }
                try {
                    uploadZipFile(urls, callback);
                } catch (Exception ex) {
                    setStatus(STATE_ERROR);
                    callback.onError(4);
                }
            }
        });
    }

    private void uploadZipFile(final String[] urls, final FileUploadFactory.UploadCallback callback) {
        final File file = new File(filePath);
        if (!file.exists()) {
            callback.onError(5);
            return;
        }

        // Sends the zip as an HTTP PUT with an application/zip body and an x-amz-acl: public-read
        // header; each of the three timeouts is 90 * 1000L = 90000 ms.
        uploadRequest = HttpClient.putFile().url(urls[0]).file(file)
                .mediaType(MediaType.parse("application/zip"))
                .addHeader("x-amz-acl", "public-read")
                .build()
                .connTimeOut(90 * 1000L).readTimeOut(90 * 1000L).writeTimeOut(90 * 1000L);

        uploadRequest.execute(new HttpCallback() {
            @Override
            public void onResponse(Object result, int response) {
                handleResponse((String) result, response);
            }

            @Override
            public void onError(Exception err, int statusCode) {
                // When err has no cause, the text "null" is logged instead of dereferencing it.
                Log.e(LOG_TAG, "onError statusCode:" + statusCode + ", err:" + (err.getCause() != null ? err.getCause().toString() : "null"), true);
                setStatus(STATE_ERROR);
                callback.onError(4);
            }

            public void handleResponse(String response, int status) {
                Log.i(LOG_TAG, "onResponse statusCode:" + status + ", resp:" + response);
                // Only HTTP 200 counts as success; any other code, for example 204, becomes
                // STATE_ERROR and code 4.
                if (status == 200) {
                    setStatus(STATUS_COMPLETE);
                    callback.onSuccess(urls[1]);
                } else {
                    setStatus(STATE_ERROR);
                    callback.onError(4);
                }
            }
        });
    }

    /**
     * Starts at STATUS_INIT; every change goes through setStatus, which logs the old and new
     * values.
     */
    private int status = STATUS_INIT;

    private void setStatus(int status) {
        Log.i("abc FileUploadTask setStatus", String.format("curStatus = %s newStatus = %s", this.status, status), false);
        this.status = status;
    }

    /**
     * Lets callers cancel without checking for null; tasks in INIT, ERROR, COMPLETE or CANCEL
     * status are left alone.
     */
    public static void cancelTask(FileUploadTask task) {
        if (task != null && task.isActive()) {
            task.cancel();
        }
    }

    /**
     * Maps onError codes to report keys: 1 sizeexceed, 2 cctoken, 3 getUploadFileToken, 4
     * uploadfile; anything else, including the 5 used for a missing file, becomes "other".
     */
    public static String errorKey(int errorType) {
        String key = "other";
        if (errorType == 1) {
            key = "sizeexceed";
        } else if (errorType == 2) {
            key = "cctoken";
        } else if (errorType == 3) {
            key = "getUploadFileToken";
        } else if (errorType == 4) {
            key = "uploadfile";
        }
        return key;
    }

    private static final String LOG_TAG = "FileUploadTask";
    /**
     * Listed in the order a successful token upload passes through them; isActive relies on 1 to 4
     * being the in-progress range.
     */
    private static final int STATUS_INIT = 0;
    private static final int STATUS_PREPARE = 1;
    private static final int STATUS_TOKEN = 2;
    private static final int STATUS_GET_UPLOAD_FILE_TOKEN = 3;
    private static final int STATUS_UPLOAD_FILE = 4;
    private static final int STATUS_COMPLETE = 5;
    private static final int STATE_ERROR = 6;
    private static final int STATUS_CANCEL = 7;
}
