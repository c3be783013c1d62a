/*
 * Sends JSON POST requests over HTTPS and turns the replies into typed results. postMap serialises
 * a map and postAsync runs an AsyncPostTask, which calls postSync in the background and hands the
 * ResponseError to the callback on the UI thread. postSync validates the URL, opens the
 * connection, sets headers through applyHeaders and writes the body. It then wraps either the
 * response text or a GLCommError, catching failures inside the request rather than throwing them.
 * parseResult later reads that ResponseError: a non-empty message is parsed as a JSON status with
 * an optional "result" field, and otherwise the stored communication error becomes the status.
 */
package com.netease.glfacedetect.http;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.glfacedetect.http.result.GLCommError;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.http.result.JsonUtils;
import com.netease.glfacedetect.http.result.ResponseError;
import com.netease.glfacedetect.http.result.ResponseStatus;
import com.netease.glfacedetect.utils.GlobalConfig;
import com.netease.glfacedetect.video.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpUtil {

    /**
     * doInBackground runs off the main thread and onPostExecute runs on it. runRequest and
     * deliverResult are protected hooks, so a subclass can replace either step and keep the other.
     */
    public static class AsyncPostTask extends
            AsyncTask<Void, Integer, ResponseError> {
        String url;
        String body;
        ResultCallback callback;

        public AsyncPostTask(String url, String body,
                             ResultCallback callback) {
            super();
            this.url = url;
            this.body = body;
            this.callback = callback;
        }

        @Override
        protected ResponseError doInBackground(Void... params) {
            return runRequest();
        }

        @Override
        protected void onPostExecute(ResponseError result) {
            deliverResult(result);
        }

        protected ResponseError runRequest() {
            return postSync(url, body);
        }

        /**
         * With a null callback the result is dropped without notice.
         */
        protected void deliverResult(ResponseError result) {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    public interface ResultCallback {
        void onResult(ResponseError result);
    }

    public static void postMap(String url, Map<String, Object> params,
                               ResultCallback callback) {
        JSONObject json = JsonUtils.toJSONObject(params);
        postAsync(url, json.toString(), callback);
    }

    /**
     * A new task is created for each call because an AsyncTask instance can be executed only once.
     */
    public static void postAsync(String url, String body, ResultCallback callback) {
        new AsyncPostTask(url, body, callback).execute();
    }

    /** 网络请求最终处理方法 */
    private static ResponseError postSync(String urlStr, String body) {
        // A null or empty URL is reported as url_malformed, with a NullPointerException as the
        // cause, before any connection is attempted.
        if (TextUtils.isEmpty(urlStr)) {
            return new ResponseError(GLCommError.url_malformed(new NullPointerException()));
        }

        // Parsing the URL once here keeps malformed-URL errors apart from network errors. The URL
        // is parsed again inside the try block.
        try {
            new URL(urlStr);
        } catch (MalformedURLException e) {
            return new ResponseError(GLCommError.url_malformed(e));
        }

        HttpsURLConnection conn = null;

        try {
            URL url = new URL(urlStr);
            Logger.debug("http", " url : " + urlStr);
            // The cast requires an https URL. Any other scheme fails here, and the exception is
            // caught below as a network error.
            conn = (HttpsURLConnection) url.openConnection();
            // post方式提交数据
            conn.setRequestMethod("POST");
            // 使用URL连接进行输入和输出
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // post方式不能使用缓存
            conn.setUseCaches(false);
            // Timeouts and request properties have to be set before connect(), because setting
            // them on a connected HttpURLConnection throws IllegalStateException.
            applyHeaders(conn);
            // 连接
            conn.connect();
            // A null or empty body writes nothing to the output stream.
            if (!TextUtils.isEmpty(body)) {
                Logger.debug("http", " param : " + body);
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                        conn.getOutputStream(), "UTF-8"));
                bw.write(body);
                // Closing the writer flushes the buffered body into the connection's stream.
                // Without it, the bytes could stay in the buffer.
                bw.close();
            }
            Logger.debug("http", " response code : " + conn.getResponseCode()
                    + " msg : " + conn.getResponseMessage());
            // 获得响应状态
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                String result = readStream(conn.getInputStream());
                Logger.debug("http", " result : " + result);
                // readStream returns null on a read failure and "" for an empty body, and both
                // cases become a network error.
                if (TextUtils.isEmpty(result)) {
                    return new ResponseError(GLCommError.network(
                            new IOException("fail to read response body")));
                }
                // On success the raw body text is carried as the ResponseError's message, which
                // parseResult reads later.
                return new ResponseError(result);
            } else {
                return new ResponseError(GLCommError.http_not_ok(conn.getResponseCode()));
            }
        } catch (Throwable e) {
            Logger.warn("http", e.toString());
            // Only SocketTimeoutException, from either a connect or a read timeout, maps to
            // timeout. Unknown hosts and every other Throwable map to network.
            if (e instanceof UnknownHostException) {
                return new ResponseError(GLCommError.network(e));
            } else if (e instanceof SocketTimeoutException) {
                return new ResponseError(GLCommError.timeout(e));
            } else {
                return new ResponseError(GLCommError.network(e));
            }
        } finally {
            // Runs on every path out of the try block, including the returns inside it, so the
            // connection is always disconnected.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Lines are joined without their line breaks and the result is trimmed, so "{\"a\":1}\n"
     * becomes "{\"a\":1}". The reader is closed in finally, and null is returned if decoding or
     * reading throws.
     */
    public static String readStream(InputStream is) {
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder buffer = new StringBuilder();
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString().trim();
        } catch (Exception e) {
            Logger.warn("http", e.toString());
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.warn("http", e.toString());
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the fixed fallback string when no context is set or the lookup throws. A null from
     * Settings.Secure.getString is returned as is.
     */
    public static String getAndroidId() {
        Context context = GlobalConfig.getContext();

        if (context == null) {
            return "0000000000";
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("http", "fail to get android id");
        }

        return "0000000000";
    }

    /**
     * Timeouts are in milliseconds: 15 s to connect and 30 s between reads. The headers sit in a
     * HashMap, so the order in which they are set and logged is not fixed.
     */
    private static void applyHeaders(HttpsURLConnection conn) {
        if (conn == null) {
            return;
        }
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Cer-ClientType", "50");
        headers.put("Cer-Device", getAndroidId());
        // The token header is added only when an app key is configured.
        if (!TextUtils.isEmpty(GlobalConfig.getAppKey())) {
            headers.put("Cer-Token", GlobalConfig.getAppKey());
        }
        headers.put("Cer-Version", "1.1");
        Logger.debug("http", " header :");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
            // token不输出到日志
            String logValue = "Cer-Token".equals(entry.getKey()) ? "******" : entry.getValue();
            Logger.debug("http", " " + entry.getKey() + " : " + logValue);
        }
    }

    /**
     * A non-empty message whose status counts as success and which has a "result" field yields
     * HttpResult(status, parsed value). A failed status, a missing field, a null parser or a
     * throwing parser leaves a result with the status only. An empty message means no body was
     * received, so the status comes from the stored GLCommError.
     */
    public static <T> HttpResult<T> parseResult(ResponseError error, ResultParser<T> parser) {
        ResponseStatus status = null;
        HttpResult<T> res = null;

        if (!TextUtils.isEmpty(error.getMessage())) {
            JSONObject json = JsonUtils.parseObject(error.getMessage());
            status = new ResponseStatus(json);
            // The json null check covers a message that JsonUtils.parseObject could not turn into
            // an object.
            if (status.isSuccess() && json != null) {
                try {
                    if (json.has("result") && parser != null) {
                        String result = JsonUtils.optString(json, "result");
                        if (result != null) {
                            // An exception thrown by the parser is swallowed below, and the method
                            // falls back to a status-only result.
                            T t = parser.parse(result);
                            res = new HttpResult<>(status, t);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            status = new ResponseStatus(error.getCommError());
        }

        if (res == null) {
            res = new HttpResult<>(status);
        }

        return res;
    }

    /**
     * Turns the string form of the "result" field into T. It is called only when the status is a
     * success.
     */
    public interface ResultParser<T> {
        T parse(String result);
    }
}
