package com.netease.ccrecordlive.controller.login.callback;

import org.json.JSONObject;

/**
 * Receives login outcomes as JSONObjects; cancellation carries no data.
 */
public interface LoginCallback {

    /**
     * 登录结果
     * @param json json对象
     */
    void onLoginResult(JSONObject json);

    /**
     * 登录失败
     * @param json json对象
     */
    void onLoginFailed(JSONObject json);

    /**
     * 登出
     * @param json json对象
     */
    void onLogoutResult(JSONObject json);

    /**
     * 取消登录
     */
    void onCancel();
}
