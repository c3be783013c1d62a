package com.netease.cc.newlive.capture;

import android.graphics.Rect;
import android.os.Message;

/**
 * 画面采集：产出 GL 纹理，每帧通过 InnerCCEngineListener.onBitrateChange(textureId) 交给编码器。
 */
public interface ICapture {

    interface CaptureCallback {
        void onCaptureFail(int error);
    }

    /** 引擎初始化完成（message 101）后调用 */
    void start();

    void resume();

    void pause();

    /** 用采集尺寸填充 rect */
    void setCaptureArea(Rect rect);

    void onOrientationChanged();

    /** 引擎收到的每条消息都会交给采集 */
    void handleMessage(Message msg);

    int[] getCaptureSize();

    void release();

    /** 开播前准备（LiveTask.start），返回时 GL 上下文已就绪 */
    void prepare();

    /** 编码器启动后开始出帧 */
    void startCapture();

    void stopCapture();
}
