package com.netease.ccrecordlive.controller.login.event;

import org.greenrobot.eventbus.EventBus;

public class LoginEvent {

    public enum Type {
        DEFAULT,
        LOGIN_FAILURE,
        LOGIN_SUCCESS,
        LOGOUT
    }

    public Type type = Type.DEFAULT;
    public int code = -200;

    /**
     * Instances are built only through post(), so every event goes to the default EventBus.
     */
    private LoginEvent(Type type, int code) {
        this.type = type;
        this.code = code;
    }

    /**
     * Each check needs both the type and its exact code, so a LOGOUT with any other code matches
     * neither logout check.
     */
    public boolean isLogoutKicked() {
        return this.type == Type.LOGOUT && code == -204597;
    }

    public boolean isLogoutNormal() {
        return this.type == Type.LOGOUT && code == -204596;
    }

    public boolean isLoginFailure() {
        return this.type == Type.LOGIN_FAILURE && code == -204595;
    }

    public boolean isLoginSucceeded() {
        return this.type == Type.LOGIN_SUCCESS && code == 0;
    }

    /**
     * 发送事件消息
     * @param type 消息类型，登录成功/失败/登出
     * @param code 消息码
     */
    public static void post(Type type, int code) {
        EventBus.getDefault().post(new LoginEvent(type, code));
    }

}
