/*
 * A mutable record with public fields for one live session: its state, capture mode, URL type,
 * configs, context and last video width, height, fps and bit rate. The constructor starts it
 * stopped, in camera capture with URL type CC, with a fresh UserConfig and a default-built
 * LiveConfig; context is not set there.
 */
package com.netease.cc.mlive.ccliveengine;

import android.content.Context;

import com.netease.cc.mlive.CCLiveConstants;
import com.netease.cc.mlive.LiveConfig;
import com.netease.cc.mlive.utils.UserConfig;

/** 直播的配置
 *
 */
public class LiveItem {

    public enum LIVE_STATE {
        START_LIVE,
        STOP_LIVE,
        RELEASE
    }

    // 直播状态
    public LIVE_STATE liveState ;
    /** 当前的采集方式 */
    public CCLiveConstants.CAPTURE_MODE captureMode;

    public CCLiveConstants.URL_TYPE urlType;
    // 保存界面元素
    public LiveConfig liveConfig;

    public UserConfig  userConfig;

    public Context context;

    // 保存 视频信息
    public int videoWidth;
    public int videoHeight;
    public int fps;
    public int vbr;

    public void copyVideoConfig(LiveConfig config){
    }

    /**
     * Overwrites all four video fields together without checking their values.
     */
    public void setVideoInfo(int width, int height,int fps, int vbr){
        this.videoWidth = width;
        this.videoHeight = height;
        this.fps = fps;
        this.vbr = vbr;
    }

    public LiveItem(){
        liveState = LIVE_STATE.STOP_LIVE;
        captureMode = CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE;
        urlType = CCLiveConstants.URL_TYPE.CC;
        liveConfig = null;
        userConfig = new UserConfig();
        liveConfig = new LiveConfig.Builder().build();
    }

    @Override
    public String toString() {
        // Leaves out the live state, the user config, the context and the video fields.
        return "captureMode=" + captureMode + " urlType=" + urlType + " " + liveConfig.toString();
    }
}
