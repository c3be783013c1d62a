/*
 * Extends the GET builder with a body and a method. buildRequest picks the body by precedence: a
 * file (wrapped by the call for progress), else a string, else form params when a method was given
 * or params exist. With none of these it falls back to the parent's request. The overridden
 * setters only narrow the return type, so chains keep access to the body methods.
 */
package com.netease.cc.common.okhttp.builder;

import com.netease.cc.common.okhttp.request.HttpCall;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a request with a body: form params, a string (json) or a file. With no method given it
 * sends a form POST when params were added and a GET otherwise.
 */
public class FormRequestBuilder extends RequestBuilder {

    public static final String POST = "POST";
    public static final String PUT = "PUT";

    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    /**
     * Null means the method follows from the body: POST when one is built, and otherwise the
     * parent builds the request.
     */
    private final String method;
    private String content;
    private File file;
    private MediaType mediaType;

    public FormRequestBuilder() {
        this(null);
    }

    public FormRequestBuilder(String method) {
        this.method = method;
    }

    @Override
    public FormRequestBuilder url(String url) {
        super.url(url);
        return this;
    }

    @Override
    public FormRequestBuilder addHeader(String key, String value) {
        super.addHeader(key, value);
        return this;
    }

    @Override
    public FormRequestBuilder headers(String key, String value) {
        super.headers(key, value);
        return this;
    }

    @Override
    public FormRequestBuilder headers(Map<String, String> headers) {
        super.headers(headers);
        return this;
    }

    public FormRequestBuilder params(String key, Object value) {
        // A null value is stored as null and later skipped by buildRequest, yet it still counts
        // toward params being non-empty.
        params.put(key, value == null ? null : String.valueOf(value));
        return this;
    }

    public FormRequestBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public FormRequestBuilder json(String content) {
        this.content = content;
        return this;
    }

    public FormRequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public FormRequestBuilder file(File file) {
        this.file = file;
        return this;
    }

    @Override
    public Request buildRequest(HttpCall call) {
        RequestBody body;
        if (file != null) {
            // Without a mediaType, a file is sent as octet-stream and a string as UTF-8 plain
            // text.
            body = call.wrapProgress(RequestBody.create(mediaType != null ? mediaType : STREAM, file));
        } else if (content != null) {
            body = RequestBody.create(mediaType != null ? mediaType : TEXT, content);
        } else if (method != null || !params.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            body = form.build();
        } else {
            return super.buildRequest(call);
        }
        Request.Builder builder = new Request.Builder().url(url);
        appendHeaders(builder);
        // With a body built and no method given, POST is used.
        return builder.method(method != null ? method : POST, body).build();
    }
}
