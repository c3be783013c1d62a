package com.netease.cc.newlive.ccliveengine;

import com.netease.cc.newlive.cover.CoverRequestQueue;

/**
 * 引擎内部回调，由 LiveEngine 实现，交给采集、封面和渲染模块。
 */
public interface InnerCCEngineListener {

    /** 封面等文件的存放目录 */
    String getFilesDirPath();

    /** 截图请求队列：采集模块在 isPending() 时把当前画面 dispatch 进去 */
    CoverRequestQueue getEncoder();

    /** 内部事件，转给监听者 */
    void onLiveMessage(int code, Object ext);

    /** 采集模块每渲染出一帧就以该帧纹理 id 调用一次 */
    void onBitrateChange(int textureId);
}
