/*
 * Stand-in for the upload SDK (NOS): one upload request. The file is sent as the body of an HTTP
 * PUT to the given URL, with its content type and the upload token in the header "x-nos-token";
 * the bytes sent are reported as they go, and the answer goes to a ResponseListener.
 */
package com.netease.cloud.nos.android.task;

import com.netease.cloud.nos.android.http.HttpResponse;
import com.netease.cloud.nos.android.util.NosLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class HttpQuery implements CancelableTask {

    public static final String TAG = NosLog.getTag(HttpQuery.class);

    interface ProgressListener {
        void onProgress(long sent, long total);
    }

    private static final OkHttpClient http = new OkHttpClient();

    private final Call call;

    HttpQuery(HttpUrl url, final File file, String contentType, String token, final ProgressListener progress) {
        final MediaType type = MediaType.parse(contentType != null ? contentType : "application/octet-stream");
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        progress.onProgress(sent, total);
                    }
                }
            }
        };
        call = http.newCall(new Request.Builder().url(url).header("x-nos-token", token).put(body).build());
    }

    void query(final ResponseListener listener) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                NosLog.error(TAG, "upload failed: " + call.request().url(), e);
                listener.onResponse(new HttpResponse(-1, e.toString()));
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try (Response r = response) {
                    listener.onResponse(new HttpResponse(r.code(), r.body() != null ? r.body().string() : ""));
                }
            }
        });
    }

    boolean isCanceled() {
        return call.isCanceled();
    }

    @Override
    public void cancel() {
        call.cancel();
    }
}
