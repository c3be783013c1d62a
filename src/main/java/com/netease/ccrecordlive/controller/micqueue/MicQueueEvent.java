/*
 * Pairs one of the integer type constants below with an optional payload, which stays null when
 * the one-argument constructor is used. In the manager shown, only UPDATE_MIC_TIME carries a
 * payload: the remaining seconds, autoboxed to an Integer.
 */
package com.netease.ccrecordlive.controller.micqueue;

/**
 * 通过EventBus发送连麦相关需要传递的数据的类
 */

public class MicQueueEvent {
    public static final int OPEN_MIC_QUEUE_TOP = 1;     //首次获取麦序
    public static final int REFRESH_LIST = 2;           //刷新麦序
    public static final int PARTY_CHANGE = 3;           //语音模式变化
    public static final int ANCHOR_PAUSED = 4;          //麦序暂停状态变化
    public static final int QUEUE_BLOCKED = 5;          //麦序锁定状态变化
    public static final int QUEUE_CLEARED = 7;          //清空麦序
    public static final int NORMAL_USER = 9;
    public static final int UPDATE_MIC_TIME = 10;       //麦时

    public int type;
    public Object payload;

    public MicQueueEvent(int type) {
        this.type = type;
    }

    public MicQueueEvent(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

}
