/*
 * Pairs a ResponseStatus with an optional typed payload. Success depends only on the status, so a
 * result with a null status counts as failure even when data is present.
 */
package com.netease.glfacedetect.http.result;

public class HttpResult<T> {
    private final ResponseStatus status;
    private final T data;

    public HttpResult(ResponseStatus status) {
        this(status, null);
    }


    public HttpResult(ResponseStatus status, T data) {
        this.status = status;
        this.data = data;
    }


    public final ResponseStatus getStatus() {
        return status;
    }


    public final T getData() {
        return data;
    }

    public boolean isSuccess()
    {
        if(getStatus() == null)
        {
            return false;
        }
        else
        {
            return getStatus().isSuccess();
        }
    }

}
