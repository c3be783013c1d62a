/*
 * A plain holder of mutable public fields for one live session, shared by reference so modules
 * read and write the same values. ScreenCapture, for example, writes captureWidth, captureHeight
 * and eglContext, and reads width, height and fps. Only eglContext is volatile.
 */
package com.netease.cc.newlive.ccliveengine;

import android.content.Context;
import android.opengl.EGLContext;

import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.LiveConfig2;
import com.netease.cc.newlive.utils.StreamReporter;
import com.netease.cc.newlive.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次直播会话中各模块共享的状态。
 */
public class LiveItem {
    public static int MAX_RETRY_COUNT = 3;

    public enum LiveState {
        START_LIVE, STOP_LIVE, STREAMING, STOP_STREAM, RELEASE
    }

    public static class Stats {
        public long localDuration = 0;
        /** 上传速度 B/s（getStreamInfo()[0]） */
        public int width = 0;
        /** 上传延迟 ms（getStreamInfo()[1]） */
        public int height = 0;

        /**
         * Puts three values under the keys localduration, upload_speed and upload_latency; if a
         * put throws, the stack trace is printed and the partial object is still reported.
         */
        public void report() {
            JSONObject o = new JSONObject();
            try {
                o.put("localduration", localDuration);
                o.put("upload_speed", width);
                o.put("upload_latency", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StreamReporter.report(o.toString());
        }
    }

    public Context context;
    public LiveState state = LiveState.STOP_LIVE;

    /** 采集模式与地址类型 */
    public LiveConfig config;
    /** 推流参数 */
    public LiveConfig2 streamConfig = new LiveConfig2.LiveConfigBuilder().build();
    public UserInfo userInfo = new UserInfo();
    public Stats stats = new Stats();

    /**
     * Capture size in pixels after orientation is applied; 0 until ScreenCapture prepares.
     */
    public int captureWidth = 0;
    public int captureHeight = 0;
    public int streamWidth = 0;
    public int streamHeight = 0;

    /**
     * Requested output size and frame rate; 0 makes ScreenCapture fall back to the capture size
     * and a 66 ms frame interval.
     */
    public int width = 0;
    public int height = 0;
    public int fps = 0;
    public int bitrate = 0;
    /** HEVC 编码（videoparam.encmode == 3） */
    public boolean baseLayerOnly = false;

    /** 采集线程的 GL 上下文，编码器与之共享纹理 */
    public volatile EGLContext eglContext;

    public int retryCount = 0;
    public boolean multiPushEnabled = false;

    public void setVideoParams(int width, int height, int fps, int bitrate, boolean hevc) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.baseLayerOnly = hevc;
    }
}
