/*
 * Runs one HTTP request for a RequestBuilder and routes its outcome to an HttpRequestConfig.
 * enqueue creates the OkHttp call through newCall; on OkHttp's thread, handleResponse checks the
 * status and lets the callback parse the body, then deliverResult or deliverError passes the
 * outcome through run. The callback field and the canceled and finished flags are shared by the
 * caller's thread, OkHttp's thread and the main thread. Every delivery rechecks canceled just
 * before calling back. Upload progress from wrapProgress takes the same route.
 */
package com.netease.cc.common.okhttp.request;

import android.os.SystemClock;

import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.builder.RequestBuilder;
import com.netease.cc.common.okhttp.callback.HttpRequestConfig;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.cc.common.thread.MainThreadHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One request built by a RequestBuilder. enqueue/execute run it on OkHttp's threads and deliver
 * the callback on the main thread; executeSync runs it and the callback on the calling thread.
 * A 2xx response is parsed by the callback and passed to onResponse with the HTTP status; any
 * other status gives onError(HttpException, status); a network failure gives onError(e, -1).
 * Nothing is delivered after cancel().
 */
public class HttpCall {

    private final RequestBuilder builder;
    /**
     * Per-call timeouts in milliseconds. Zero or less keeps the shared client's value for that
     * timeout.
     */
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;
    /**
     * Volatile because cancel() and isActive() may read these from a thread other than the one
     * running the call.
     */
    private volatile Call call;
    private volatile boolean canceled;
    /**
     * Set before the call starts and read by each delivery runnable when it runs, not captured
     * when it is posted.
     */
    private HttpRequestConfig callback;
    private volatile boolean finished;

    public HttpCall(RequestBuilder builder) {
        this.builder = builder;
    }

    public HttpCall connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    public HttpCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    public HttpCall writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    public RequestBuilder getRequest() {
        return builder;
    }

    public void enqueue(final HttpRequestConfig callback) {
        this.callback = callback;
        // An error while building the call, such as a bad URL, is delivered on the main thread
        // like a network failure, with -1, and nothing is sent.
        try {
            call = newCall();
        } catch (final Exception e) {
            deliverError(e, -1, true);
            return;
        }
        // OkHttp calls back on its own thread. Both paths pass onMain true, so the callback runs
        // on the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(e, -1, true);
            }

            @Override
            public void onResponse(Call c, Response response) {
                handleResponse(response, true);
            }
        });
    }

    public void execute(HttpRequestConfig callback) {
        // Same as enqueue: the call is asynchronous and its result is delivered on the main
        // thread.
        enqueue(callback);
    }

    public void executeSync(HttpRequestConfig callback) {
        this.callback = callback;
        Response response;
        try {
            call = newCall();
            // Blocks the calling thread. An IOException, including one caused by cancel(), reaches
            // onError(e, -1) on this thread unless canceled is already set.
            response = call.execute();
        } catch (Exception e) {
            deliverError(e, -1, false);
            return;
        }
        handleResponse(response, false);
    }

    public void cancel() {
        // The flag is set before the OkHttp call is cancelled, so a response or failure racing
        // with cancel finds it set and delivers nothing.
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * True while the request has been sent, is not cancelled and has no reply yet.
     */
    public boolean isActive() {
        Call current = call;
        return current != null && !canceled && !current.isCanceled() && !finished;
    }

    private Call newCall() {
        OkHttpClient client = HttpClient.getOkHttpClient();
        // newBuilder shares the base client's connection pool and dispatcher. A new client is
        // built only when a timeout is overridden; readTimeOut(5000) alone changes only the read
        // timeout.
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connTimeOut > 0) b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = b.build();
        }
        // The request is built here, at start, so header and param changes made on the builder
        // before enqueue still count.
        Request request = builder.buildRequest(this);
        return client.newCall(request);
    }

    @SuppressWarnings("unchecked")
    private void handleResponse(Response response, boolean onMain) {
        // Set before anything else, so isActive turns false as soon as any response arrives, even
        // an error status or one after cancel.
        finished = true;
        final int code = response.code();
        try {
            if (canceled) {
                return;
            }
            // isSuccessful means a status from 200 to 299. A 404 becomes onError(HttpException
            // "HTTP 404", 404), and its body is not parsed.
            if (!response.isSuccessful()) {
                deliverError(new HttpException("HTTP " + code).withResponse(response), code, onMain);
                return;
            }
            Object result = null;
            if (callback != null) {
                callback.setResponse(response);
                // Parsing runs on the network thread, before the body is closed in finally. A
                // parse exception becomes onError with the HTTP status, not -1. With no callback
                // the result is null.
                result = callback.parseNetworkResponse(response, code);
            }
            deliverResult(result, code, onMain);
        } catch (Exception e) {
            deliverError(e, code, onMain);
        } finally {
            // Closing the body here frees the connection whether parsing succeeded, threw or was
            // skipped.
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverResult(final Object result, final int code, boolean onMain) {
        run(new Runnable() {
            @Override
            public void run() {
                // The check happens when the runnable runs, not when it is posted, so a cancel
                // between posting and running on the main thread still stops the callback.
                if (!canceled && callback != null) {
                    callback.onResponse(result, code);
                }
            }
        }, onMain);
    }

    private void deliverError(final Exception e, final int code, boolean onMain) {
        // Errors that come before any response, such as a bad URL or a network failure, also end
        // the call as far as isActive is concerned.
        finished = true;
        run(new Runnable() {
            @Override
            public void run() {
                if (!canceled && callback != null) {
                    callback.onError(e, code);
                }
            }
        }, onMain);
    }

    /**
     * With onMain the runnable is posted through MainThreadHandler; otherwise it runs at once on
     * the current thread, as executeSync needs.
     */
    private void run(Runnable r, boolean onMain) {
        if (onMain) {
            MainThreadHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Wraps an upload body so that writing it reports progress to the callback.
     */
    public RequestBody wrapProgress(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // contentLength may be -1 when the length is unknown; the percent then stays 0
                // while the speed is still reported.
                final long total = contentLength();
                final long start = SystemClock.elapsedRealtime();
                Sink counting = new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final long done = written;
                        // Elapsed time is at least 1 ms, so a write in the first millisecond does
                        // not divide by zero.
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        // Speed is bytes per second since writeTo began: 50,000 bytes after 250 ms
                        // gives 200,000, and with a total of 200,000 the percent is 25.
                        final float speed = done * 1000f / elapsed;
                        final float percent = total > 0 ? done * 100f / total : 0;
                        // Each write posts one progress update to the main thread, always with id
                        // 0.
                        run(new Runnable() {
                            @Override
                            public void run() {
                                if (!canceled && callback != null) {
                                    callback.inProgress(percent, speed, total, 0);
                                }
                            }
                        }, true);
                    }
                };
                BufferedSink buffered = Okio.buffer(counting);
                body.writeTo(buffered);
                // Flushing pushes the last buffered bytes through the counting sink, so when the
                // length is known the final update reaches 100 percent.
                buffered.flush();
            }
        };
    }
}
