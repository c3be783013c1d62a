/*
 * Stand-in for the upload SDK (NOS): starts uploads. a(context, file, fileParam, uploadContext,
 * object, callback) sends the file to <upload server>/<bucket>/<object name> (see HttpQuery), the
 * upload server being named by the system property "nos.upload.url" (the backend stand-in, e.g.
 * http://127.0.0.1:PORT/nos), set by the tests and the start command. The file's upload context
 * is "<bucket>/<object name>"; the callback hears of it when it differs from the one given. A 2xx
 * answer is success, any other answer or no answer a failure, and a() on the returned task
 * cancels. All callbacks come on the main thread.
 */
package com.netease.cloud.nos.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.http.HttpResponse;

import java.io.File;

import okhttp3.HttpUrl;

public class h {

    public static final String URL_PROPERTY = "nos.upload.url";

    private static a_2 conf = new a_2();

    public static void a(a_2 config) {
        conf = config;
    }

    public static g a(Context context, File file, final Object fileParam, String uploadContext, i object,
                      final c callback) throws InvalidParameterException {
        if (file == null || !file.isFile()) {
            throw new InvalidParameterException("no file to upload: " + file);
        }
        if (object == null || isEmpty(object.bucket) || isEmpty(object.objectName) || isEmpty(object.token)) {
            throw new InvalidParameterException("bucket, object name and token are needed");
        }
        if (callback == null) {
            throw new InvalidParameterException("no callback");
        }
        String server = System.getProperty(URL_PROPERTY);
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        if (base == null) {
            throw new InvalidParameterException("no upload server set (system property " + URL_PROPERTY + ")");
        }
        HttpUrl url = base.newBuilder().addPathSegment(object.bucket).addPathSegments(object.objectName).build();

        final String newContext = object.bucket + "/" + object.objectName;
        if (!newContext.equals(uploadContext)) {
            final String oldContext = uploadContext;
            onMain(() -> callback.a(fileParam, oldContext, newContext));
        }
        final HttpQuery query = new HttpQuery(url, file, object.contentType, object.token,
                (sent, total) -> onMain(() -> callback.a(fileParam, sent, total)));
        query.query(new ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
                final b_2 result = new b_2(fileParam, response.getStatusCode(), response.getBody());
                int code = response.getStatusCode();
                if (query.isCanceled()) {
                    onMain(() -> callback.c(result));
                } else if (code >= 200 && code < 300) {
                    onMain(() -> callback.a(result));
                } else {
                    onMain(() -> callback.b(result));
                }
            }
        });
        return new g(query);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
