/*
 * Declares a message sink with a release hook; RenderFactory supplies the implementation.
 */
package com.netease.cc.newlive.renderer;

import android.os.Message;

/**
 * 辅助渲染（贴纸、动画、人脸/手势检测），接收引擎的全部消息。
 */
public interface Renderer {
    void handleMessage(Message msg);

    void release();
}
