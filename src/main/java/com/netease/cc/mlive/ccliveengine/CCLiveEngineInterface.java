/*
 * Declares the operations a live-streaming engine offers: session start, stop, restart, pause,
 * resume and release, listeners, capture mode, quality, size, frame rate and bit rate, overlays
 * such as a watermark, privacy image and render rects, and queries for stream size, speed and
 * latency. The MSG_ constants give integer codes that mirror many of these operations, for example
 * MSG_SET_WATER_MARK for setWaterMark. A second group of codes covers events and engine errors.
 */
package com.netease.cc.mlive.ccliveengine;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.netease.cc.mlive.CCLiveConstants;
import com.netease.cc.mlive.LiveConfig;
import com.netease.cc.mlive.LiveEventListener;
import com.netease.cc.mlive.MLiveCCPublishStreamStateListener;
import com.netease.cc.mlive.RenderRect;

import org.json.JSONObject;

public interface CCLiveEngineInterface {
    // 定义各类消息
    int MSG_INIT = 101;
    /**
     * Codes chain upward from 101 to 112. Later members restart with explicit values, so any new
     * code must be checked against both the chained and the literal ones to stay unique.
     */
    int MSG_RESUME = MSG_INIT + 1;
    int MSG_PAUSE = MSG_RESUME + 1;
    int MSG_SET_LIVE_ORIENTATION = MSG_PAUSE + 1;
    int MSG_SET_ZOOMIN_SCALE = MSG_SET_LIVE_ORIENTATION + 1;
    int MSG_ENABLE_LOG = MSG_SET_ZOOMIN_SCALE + 1;
    int MSG_SET_DEV_MODE = MSG_ENABLE_LOG + 1;
    int MSG_SET_LIVE_LISTENER = MSG_SET_DEV_MODE + 1;
    int MSG_SET_PUBLISH_LISTENER = MSG_SET_LIVE_LISTENER + 1;
    int MSG_RESET_LIVE_TITLE = MSG_SET_PUBLISH_LISTENER + 1;
    int MSG_SET_VIDEO_FRAME_RATE = MSG_RESET_LIVE_TITLE + 1;
    int MSG_SET_VIDEO_BIT_RATE = MSG_SET_VIDEO_FRAME_RATE + 1;
    /**
     * 114 and 113 continue right after MSG_SET_VIDEO_BIT_RATE (112), declared out of order.
     */
    int MSG_UPLOAD_TEST = 114;
    int MSG_MUTE_AUDIO = 113;
    int MSG_SET_VIDEO_QUALITY = 115;
    int MSG_SET_FRONT_UPLOAD_MIRROR = MSG_SET_VIDEO_QUALITY +1;
    int MSG_ACCESS_VIDEO_LINK = MSG_SET_FRONT_UPLOAD_MIRROR+1;
    int MSG_EXIT_VIDEO_LINK = MSG_ACCESS_VIDEO_LINK+1;
    int MSG_RESTART = MSG_EXIT_VIDEO_LINK+1;
    int MSG_SET_LIVE_MODE = MSG_RESTART+1;
    int MSG_SET_WATER_MARK = MSG_SET_LIVE_MODE+1;
    /**
     * 124 and 125 follow MSG_SET_WATER_MARK (121) with 122 unused, and MSG_SET_VIDEO_SIZE below
     * fills 123.
     */
    int MSG_ENABLE_PRIVACY_MODE = 124;
    int MSG_SET_PRIVACY_BITMAP = MSG_ENABLE_PRIVACY_MODE+1;
    int MSG_SET_VIDEO_SIZE = 123;
    /**
     * 128 skips 126 and 127; this chain then runs up to MSG_ENABLE_CAPTURE_SCREEN at 132.
     */
    int MSG_SAVE_PICTURE = 128;
    int MSG_SET_USER_INFO = MSG_SAVE_PICTURE + 1;
    int MSG_UPDATE_STREAM_STATE = MSG_SET_USER_INFO + 1;
    int MSG_START_STREAM = MSG_UPDATE_STREAM_STATE + 1;
    int MSG_ENABLE_CAPTURE_SCREEN = MSG_START_STREAM + 1;
    /**
     * 134 leaves 133 unused; this chain ends at MSG_SET_LIVE_TITLE, 140, below MSG_RELEASE at 150.
     */
    int MSG_START_RTMP_BRIDGE = 134;
    int MSG_STOP_RTMP_BRIDGE = MSG_START_RTMP_BRIDGE + 1;
    int MSG_ADD_RENDER_RECT = MSG_STOP_RTMP_BRIDGE + 1;
    int MSG_REMOVE_RENDER_RECT = MSG_ADD_RENDER_RECT + 1;
    int MSG_UPDATE_RENDER_RECT = MSG_REMOVE_RENDER_RECT + 1;
    int MSG_SEND_USER_FRAME = MSG_UPDATE_RENDER_RECT + 1;
    int MSG_SET_LIVE_TITLE = MSG_SEND_USER_FRAME + 1;
    int MSG_RELEASE = 150;

    // 定义ML消息
    int MSG_BACKGROUND_TIMEOUT = 3001;
    /**
     * This group sits in the 3000 and 4000 range, apart from 101 to 150, so the two sets cannot
     * collide; MSG_MEDIACODEC_ERROR takes 3000, just below the rest.
     */
    int MSG_DEVICE_ERROR = 3002;
    int MSG_ANCHOR_RESTART = 3003;
    int MSG_START_LIVE = 3004;
    int MSG_STOP_LIVE = 3005;
    int MSG_SET_GAME_TYPE = 4002;
    int MSG_MEDIACODEC_ERROR = 3000;

    void release();
    void setMLiveCCListener(LiveEventListener _listener);
    void setPublishStateListener(MLiveCCPublishStreamStateListener _listener);
    void enableLog(boolean enable);
    boolean isLiveStreaming();

    void startLive(LiveConfig liveConfig);
    /**
     * 结束直播
     */
    void stopLive();

    void setDevMode(boolean _mDevMode) ;

    void onResume();

    /**
     * 重启推流
     */
    int restart();

    void onPause();
    void accessVideoLink();
    /**
     * 停止视频连麦
     */
    void exitVideoLink();

    void setLiveMode(CCLiveConstants.CAPTURE_MODE _captureMode);

    /**
     * 获取 相机/录屏 的预览图像大小
     * @param previewSize
     */
    void getPreviewImageSize(Rect previewSize);

    /**
     * 获取 推流的 分辨率
     * @param streamSize
     */
    void getStreamResolution(Rect streamSize);
    /**
     * 获取 推流当前的实时码率 vbr
     * @return vbr
     */
    int getStreamVbr();

    /**
     * 获取 推流当前的实时 帧率 fps
     * @return fps
     */
    int getStreamFps();

    // 切换主播的屏幕画质
    /**
     * 设置视频的质量.
     * 在推流过程中设置推流视频的清晰度
     * @param streamVideoQuality 视频的清晰度等级
     */
    void setVideoQuality(int streamVideoQuality);

    /**
     * Besides the bitmap, this takes x and y values, an alpha as a short, a uuid string and a
     * vertical flag; MSG_SET_WATER_MARK is the matching code.
     */
    void setWaterMark(final Bitmap watermark, int x, int y, short alpha, String uuid, boolean bVertical);
    void enablePrivacyMode(boolean enable);
    /**
     * 设置隐私模式下的图片
     * @param image       隐私模式下推送到直播流的图片。
     */
    void setPrivacyBitmap(Bitmap image);

    void setVideoSize(int width, int height);
    /**
     * 截屏, 将当前的视频中保存到指定的图片中
     */
    void savePicture();

    /**
     *        添加游戏信息
     */
    void setUserInfo(JSONObject pbjson);

    /**
     * 获取上行速度
     * @return  上行速度
     */
    int getUploadSpeed();

    /**
     * 获取上行延迟
     * @return 上行延迟
     */
    int getUploadLatency();

    /**
     * 静音操作
     * @param enable
     */
    void muteAudio(boolean enable);

    /**
     *   启动/暂停  桌面录屏 推流
     * @param enable   true 开始 推流
     *                 false 暂停 推流
     */
    void enableCaptureScreen(boolean enable);

    /**
     * 开始rtmp转发
     */
    void startRtmpBridge();

    /**
     * 停止rtmp转发
     */
    void stopRtmpBridge();

    void setLiveOrientation(int _orientation);

    void setZoomInScale(float scale);

    /**
     * 重新设置直播标题
     *
     * @param title
     */
    void resetLiveTitle(String title);

    /**
     * This is separate from resetLiveTitle, and each has its own code: MSG_SET_LIVE_TITLE (140)
     * and MSG_RESET_LIVE_TITLE (110).
     */
    void setLiveTitle(String title);

    /**
     *  重新设置直播的 fps
     * @param fps
     */
    void setVideoFrameRate(int fps);
    /**
     * 重新设置直播的 码率
     * @param vbr
     */
    void setVideoBitRate(int vbr);

    void resetGameType(int gametype);

    void uploadTest(int type);

    // 用于连麦时，自己的连麦图像能立即显示。
    void sendUserFrame(String strTitle);

    // 获取当前预置参数
    void queryPresetParams();
    float[] getSkinDefaultParameter();

    void setFrontUploadMirror(boolean bVal);

    /**
     * The three render-rect operations pair with MSG_ADD_RENDER_RECT, MSG_UPDATE_RENDER_RECT and
     * MSG_REMOVE_RENDER_RECT (136 to 138); only the update takes an extra operationtime argument.
     */
    void addRenderRect(final RenderRect rect);
    void updateRenderRect(final RenderRect rect, int operationtime);
    void removeRenderRect(final RenderRect rect);






}
