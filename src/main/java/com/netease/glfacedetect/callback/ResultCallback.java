package com.netease.glfacedetect.callback;

/**
 * 通用 result 回调接口
 *
 * @param <T> 泛型
 */
public interface ResultCallback<T> {
    /**
     * In the report APIs this receives the parsed result on success and failure alike.
     */
    void onResult(T result);
}
