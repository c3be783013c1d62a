/*
 * Wraps a live-streaming engine so that almost every public call becomes a Message with an integer
 * code, posted to a CCLiveEngineImp built on a private HandlerThread's looper. Messages are queued
 * in call order, so requests are handled one after another on that worker thread rather than on
 * the caller's thread. A few getters and queryPresetParams instead call the implementation
 * directly and return at once. The constructor queues the setup message before any other request
 * can be posted. release() queues a final message and then clears both fields, after which every
 * guarded call quietly does nothing or returns its default.
 */
package com.netease.cc.mlive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.HandlerThread;

import com.netease.cc.mlive.camera.CameraPreviewMgrInterface;
import com.netease.cc.mlive.ccliveengine.CCLiveEngineImp;
import com.netease.cc.mlive.ccliveengine.CCLiveEngineInterface;
import com.netease.cc.mlive.cover.CoverInterface;
import com.netease.cc.mlive.render.RenderInterface;
import com.netease.cc.mlive.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 调用会被转成消息，交给独立工作线程上的 CCLiveEngineImp 处理
 */
public class CCLiveEngine implements CCLiveEngineInterface, CameraPreviewMgrInterface, CoverInterface, RenderInterface {
    /**
     * Log tag used only by the startLive and stopLive request traces.
     */
    private static final String TAG = "CCLiveEngine";

    // 视频类型：颜值卡牌
    public static final String CCV_LIVE_TYPE_ENTERTAIN = "miccard";
    // 视频类型：音视频-手机
    public static final String CCV_LIVE_TYPE_MOBILE ="mobile";
    // 视频类型：手游
    public static final String CCV_LIVE_TYPE_GAME ="game";

    // 分辨率低
    public static final int CCV_VIDEO_QUALITY_LOW = 1;
    // 分辨率中
    public static final int CCV_VIDEO_QUALITY_NORMAL = 2;
    // 分辨率高
    public static final int CCV_VIDEO_QUALITY_HIGH = 3;
    // 分辨率超高（最高）
    public static final int CCV_VIDEO_QUALITY_SUPER_HIGH = 4;

    // 游戏
    public static final int CHANNEL_TYPE_GAME = 9;
    // 休闲
    public static final int CHANNEL_TYPE_RECREATION = 3;
    // 移动直播
    public static final int CHANNEL_TYPE_MLIVE = 8;

    // 安卓手机-音视频直播
    public static final int MLIVE_TYPE_RECREATION = 65002;
    // 安卓手机-手游直播
    public static final int MLIVE_TYPE_GAME = 65001;

    /**
     * Worker thread whose looper the implementation is built on; created in init and cleared in
     * release together with mEngineImp.
     */
    private HandlerThread mThread = null;
    /**
     * Target of all posted messages; null before init finishes and after release, which is why
     * every method checks it before use.
     */
    private CCLiveEngineImp mEngineImp = null;

    /**
     * Variant that gives the implementation a GLSurfaceView to render into.
     */
    public CCLiveEngine(Context context, GLSurfaceView glSurfaceView, CCLiveConstants.CAPTURE_MODE captureMode, CCLiveConstants.URL_TYPE urlType) {
        init(context, glSurfaceView, captureMode, urlType);
    }

    /**
     * Variant without a view; the implementation receives null for the surface.
     */
    public CCLiveEngine(Context context, CCLiveConstants.CAPTURE_MODE captureMode, CCLiveConstants.URL_TYPE urlType) {
        init(context, null, captureMode, urlType);
    }

    /**
     * The thread must be started before getLooper is called, since HandlerThread returns no looper
     * for a thread that was never started.
     */
    private void init(Context context, GLSurfaceView glSurfaceView, CCLiveConstants.CAPTURE_MODE captureMode, CCLiveConstants.URL_TYPE urlType) {
        mThread = new HandlerThread("CCLiveEngineThread");
        mThread.start();
        mEngineImp = new CCLiveEngineImp(context, mThread.getLooper(), glSurfaceView);
        // Code 101 carries capture mode and URL type packed as an Object array, in that order.
        // Being the first message queued, it is handled before anything a later API call posts.
        mEngineImp.obtainMessage(101, new Object[]{captureMode, urlType}).sendToTarget();
    }

    /**
     * 接入连麦
     */
    @Override
    public void accessVideoLink() {
        if (null != mEngineImp) {
            // Code 117 has no arguments; the link is set up later on the worker thread.
            mEngineImp.obtainMessage(117).sendToTarget();
        }
    }

    /**
     * 添加渲染区域
     */
    @Override
    public void addRenderRect(RenderRect renderRect) {
        if (null != mEngineImp) {
            // The RenderRect is passed by reference in obj, so changes made to it before the
            // message is handled are what the worker sees.
            mEngineImp.obtainMessage(136, renderRect).sendToTarget();
        }
    }

    @Override
    public void autoFocus() {
        if (null != mEngineImp) {
            // Code 203 with no payload.
            mEngineImp.obtainMessage(203).sendToTarget();;
        }
    }

    /**
     * 开关截屏功能
     *
     * @param bEnable true:开启, false:关闭
    */
    @Override
    public void enableCaptureScreen(boolean bEnable) {
        if (null != mEngineImp) {
            // The boolean is autoboxed into obj for code 132.
            mEngineImp.obtainMessage(132, bEnable).sendToTarget();
        }
    }

    /**
     * 开关摄像头闪光
     *
     * @param bEnable true:开启, false:关闭
    */
    @Override
    public boolean enableFlashLight(boolean bEnable) {
        if (null != mEngineImp) {
            // The request is only queued, so the result is never known here; the method returns
            // false whether or not the engine exists.
            mEngineImp.obtainMessage(201, bEnable).sendToTarget();
        }
        return false;
    }

    /**
     * 开关日志接口
     *
     * @param enable true:开启, false:关闭
    */
    @Override
    public void enableLog(boolean enable) {
        if (null != mEngineImp) {
            // Code 106 carries the flag boxed as a Boolean in obj.
            mEngineImp.obtainMessage(106, Boolean.valueOf(enable)).sendToTarget();
        }
    }

    /**
     * 直播封面叠加文字
     *
     * @param enable    是否开启直播封面的叠加文字 true:开启, false:不开启
     * @param coverType 封面类型
     */
    @Override
    public void enableMergeCover(boolean enable, short coverType) {
        if (null != mEngineImp) {
            // The short coverType widens into arg1, arg2 is unused (0), and the enable flag
            // travels boxed in obj.
            mEngineImp.obtainMessage(702, coverType, 0, Boolean.valueOf(enable)).sendToTarget();
        }
    }

    /**
     * 隐私保护接口
     *
     * @param bEnable true:开启, false:关闭
     */
    @Override
    public void enablePrivacyMode(boolean bEnable) {
        if (null != mEngineImp) {
            // Code 124 carries the flag in obj; the privacy image is supplied separately by
            // setPrivacyBitmap.
            mEngineImp.obtainMessage(124, bEnable).sendToTarget();
        }
    }

    /**
     * 直播平台封面协议
     *
     * @param bEnable 是否开启封面上传 true:开启, false:不开启
     * @param type    封面类型
     * @param version 封面协议版本号
     */
    @Override
    public void enableUploadCover(boolean bEnable, int type, int version) {
        if (null != mEngineImp) {
            // type goes in arg1 and version in arg2, so both ride without boxing; only the flag is
            // boxed.
            mEngineImp.obtainMessage(701, type, version, Boolean.valueOf(bEnable)).sendToTarget();
        }
    }

    /**
     * 退出连麦
     */
    @Override
    public void exitVideoLink() {
        if (null != mEngineImp) {
            // Code 118 ends what accessVideoLink started.
            mEngineImp.obtainMessage(118).sendToTarget();
        }
    }

    /**
     * 获取当前预览画面的宽和高
     *
     * @param size
     *            画面的宽和高
     */
    @Override
    public void getPreviewImageSize(Rect size) {
        if (null != mEngineImp) {
            // Called directly on the caller's thread; the implementation fills the caller's Rect.
            // After release the Rect is left untouched.
            mEngineImp.getPreviewImageSize(size);
        }
    }

    /**
     * 获取美颜默认参数
     */
    @Override
    public float[] getSkinDefaultParameter() {
        // Direct call; returns null once the engine has been released.
        return (null != mEngineImp) ? mEngineImp.getSkinDefaultParameter() : null;
    }

    /**
     * 获取流fps
     *
     * @return int 当前实时流的帧速
     */
    @Override
    public int getStreamFps() {
        // Direct call; 0 after release.
        return (null != mEngineImp) ? mEngineImp.getStreamFps() : 0;
    }

    /**
     * 获取实时流分辨率
     *
     * @param size
     *            流的宽和高
     */
    @Override
    public void getStreamResolution(Rect size) {
        if (null != mEngineImp) {
            // Same direct fill-in pattern as getPreviewImageSize; the Rect keeps its old values
            // when no engine exists.
            mEngineImp.getStreamResolution(size);
        }
    }

    /**
     * 获取流码率
     *
     * @return int 当前实时流的码率
     */
    @Override
    public int getStreamVbr() {
        // Direct call; 0 after release.
        return (null != mEngineImp) ? mEngineImp.getStreamVbr() : 0;
    }

    /**
     * 获取当前上传延时
     */
    @Override
    public int getUploadLatency() {
        // Direct call; 0 after release.
        return (null != mEngineImp) ? mEngineImp.getUploadLatency() : 0;
    }

    /**
     * 获取当前推流网速
     *
     * @return int 网速，引擎不可用时返回-1
     */
    @Override
    public int getUploadSpeed() {
        // Unlike the other getters, this one falls back to -1, so a caller can tell a released
        // engine from a measured speed of 0.
        return (null != mEngineImp) ? mEngineImp.getUploadSpeed() : -1;
    }

    @Override
    public boolean isLiveStreaming() {
        // Direct call; reports false once released.
        return null != mEngineImp ? mEngineImp.isLiveStreaming() : false;
    }

    /**
     * 音频静音开关
     */
    @Override
    public void muteAudio(boolean bEnable) {
        if (null != mEngineImp) {
            mEngineImp.obtainMessage(113, bEnable).sendToTarget();
        }
    }

    @Override
    public void onPause() {
        if (null != mEngineImp) {
            // Code 103, paired with onResume's code 102.
            mEngineImp.obtainMessage(103).sendToTarget();
        }
    }

    /**
     * 播放器截图完成
     *
     * @param bitmap 播放器截取的图片
     */
    @Override
    public void onPlayerCaptureCompleted(Bitmap bitmap) {
        if (null != mEngineImp) {
            // The bitmap reference is queued in obj for code 703.
            mEngineImp.obtainMessage(703, bitmap).sendToTarget();
        }
    }

    @Override
    public void onResume() {
        if (null != mEngineImp) {
            // Code 102.
            mEngineImp.obtainMessage(102).sendToTarget();
        }
    }

    @Override
    public void queryPresetParams() {
        if (null != mEngineImp) {
            // Runs synchronously on the caller's thread instead of being queued.
            mEngineImp.queryPresetParams();
        }
    }

    /**
     * 释放引擎并结束工作线程
     */
    @Override
    public void release() {
        if (null != mEngineImp) {
            // The release message is queued before the thread is told to quit.
            mEngineImp.obtainMessage(150).sendToTarget();
            mEngineImp = null;
            // quitSafely still delivers messages that are already due, including code 150 queued
            // just above, before the looper stops. Because mEngineImp is now null, a second
            // release call does nothing.
            mThread.quitSafely();
            mThread = null;
        }
    }

    /**
     * 移除指定渲染区域
     */
    @Override
    public void removeRenderRect(RenderRect renderRect) {
        if (null != mEngineImp) {
            // Counterpart to addRenderRect, using code 137.
            mEngineImp.obtainMessage(137, renderRect).sendToTarget();
        }
    }

    /**
     * 请求立即更新直播封面
     */
    @Override
    public void reqUpdateLiveCover() {
        if (null != mEngineImp) {
            // Code 705 with no payload.
            mEngineImp.obtainMessage(705).sendToTarget();
        }
    }

    /**
     * 重置游戏类型接口
     *
     * @param gameType 游戏类型
     */
    @Override
    public void resetGameType(int gameType) {
        if (null != mEngineImp) {
            // The game type is boxed as an Integer in obj for code 4002.
            mEngineImp.obtainMessage(4002, Integer.valueOf(gameType)).sendToTarget();
        }
    }

    @Override
    public void resetLiveTitle(String title) {
        if (null != mEngineImp) {
            // Code 110; setLiveTitle sends the title under a different code, 140.
            mEngineImp.obtainMessage(110, title).sendToTarget();
        }
    }

    /**
     * 重启实时流SDK
     */
    @Override
    public int restart() {
        if (null != mEngineImp) {
            // Only queues code 119; the returned 0 does not reflect the outcome.
            mEngineImp.obtainMessage(119).sendToTarget();
        }
        return 0;
    }

    /**
     * 重置更新封面的间隔参数
     */
    @Override
    public void restartUpdateCoverInterval() {
        if (null != mEngineImp) {
            // Code 704 with no payload.
            mEngineImp.obtainMessage(704).sendToTarget();
        }
    }

    /**
     * 截屏保存
     *
     */
    @Override
    public void savePicture() {
        if (null != mEngineImp) {
            // Code 128 with no payload.
            mEngineImp.obtainMessage(128).sendToTarget();
        }
    }

    /**
     * 向其他连麦用户发送私有帧数据
     */
    @Override
    public void sendUserFrame(String strAddr) {
        if (null != mEngineImp) {
            // The address string goes in obj, and both int arguments are 0.
            mEngineImp.obtainMessage(139, 0, 0, strAddr).sendToTarget();
        }
    }

    public void setAutoFocusCallback(MLiveCCAutoFocusCallback callback) {
        // Does nothing but log; the callback is neither stored nor forwarded.
        LogUtil.LOGE("api deprecated, please listener MLiveCCListener - LIVE_EVENT_AUTO_FOCUS_CALLBACK");
    }

    @Override
    public void setBeautyDefaultParam() {
        if (null != mEngineImp) {
            // Code 206 restores the defaults; getSkinDefaultParameter reads them directly.
            mEngineImp.obtainMessage(206).sendToTarget();
        }
    }

    /**
     * 美颜设置
     *
     * @param key
     *            美颜类型
     * @param value
     *            参数值
     */
    @Override
    public void setBeautyParam(int key, float value) {
        if (null != mEngineImp) {
            // The beauty key goes in arg1 and the value is boxed as a Float in obj. The setSkin
            // helpers below call this with fixed keys.
            mEngineImp.obtainMessage(204, key, 0, Float.valueOf(value)).sendToTarget();
        }
    }

    /**
     * 切换前后置摄像头
     */
    @Override
    public void setCameraFacing(int iFacing) {
        if (null != mEngineImp) {
            // The facing value travels in arg1 with no object payload.
            mEngineImp.obtainMessage(202, iFacing, 0, null).sendToTarget();
        }
    }

    /**
     * 开关开发者模式
     *
     * @param enable true:开启, false:关闭
    */
    @Override
    public void setDevMode(boolean enable) {
        if (null != mEngineImp) {
            // Code 107 with the flag boxed in obj.
            mEngineImp.obtainMessage(107, Boolean.valueOf(enable)).sendToTarget();
        }
    }

    public void setDrawLogo(Bitmap bitmap, int progress, int type, short width, String text, boolean refresh) {
        // progress is passed as x and type as y, so it posts the same code 121 message that
        // setWaterMark builds.
        setWaterMark(bitmap, progress, type, width, text, refresh);
    }

    /**
     * 设置前置摄像头采集画面镜像
     *
     * @param bFlag
     *            true:开启, false:关闭
     */
    @Override
    public void setFrontUploadMirror(boolean bFlag) {
        if (null != mEngineImp) {
            // Code 116 with the flag boxed in obj.
            mEngineImp.obtainMessage(116, Boolean.valueOf(bFlag)).sendToTarget();
        }
    }

    /**
     * 设置直播模式
     *
     * @param captureMode
     *            模式枚举值
     */
    @Override
    public void setLiveMode(CCLiveConstants.CAPTURE_MODE captureMode) {
        if (null != mEngineImp) {
            // The enum value is queued in obj for code 120.
            mEngineImp.obtainMessage(120, captureMode).sendToTarget();
        }
    }

    /**
     * 更新方向
     *
     * @param iOrientation
     *         方向值
     */
    @Override
    public void setLiveOrientation(int iOrientation) {
        if (null != mEngineImp) {
            // Orientation goes in arg1.
            mEngineImp.obtainMessage(104, iOrientation, 0, null).sendToTarget();
        }
    }

    /**
     * 更新直播间title
     *
     * @param newLiveTitle
     *            直播间title
     */
    @Override
    public void setLiveTitle(String newLiveTitle) {
        if (null != mEngineImp) {
            // Code 140; see resetLiveTitle for the other title code.
            mEngineImp.obtainMessage(140, newLiveTitle).sendToTarget();
        }
    }

    /**
     * 设置监听器，用于监听SDK状态通知
     *
     * @param listener
     *            引用句柄
     */
    @Override
    public void setMLiveCCListener(LiveEventListener listener) {
        if (null != mEngineImp) {
            // The listener is handed over through the queue, so events can only reach it after
            // code 108 is handled.
            mEngineImp.obtainMessage(108, listener).sendToTarget();
        }
    }

    @Override
    public void setPreviewEffect(MLiveCCFilterType filterType, int iEffectType, int param) {
        if (null != mEngineImp) {
            // Same argument layout as setVideoEffect, but code 402 instead of 401: effect type in
            // arg1, param in arg2, filter in obj.
            mEngineImp.obtainMessage(402, iEffectType, param, filterType).sendToTarget();
        }
    }

    /**
     * 隐私保护图片接口
     *
     * @param bmp
     *            bitmap对象
     */
    @Override
    public void setPrivacyBitmap(Bitmap bmp) {
        if (null != mEngineImp) {
            // Code 125 carries the image used with enablePrivacyMode.
            mEngineImp.obtainMessage(125, bmp).sendToTarget();
        }
    }

    @Override
    public void setPublishStateListener(MLiveCCPublishStreamStateListener listener) {
        if (null != mEngineImp) {
            // Code 109 with the listener in obj.
            mEngineImp.obtainMessage(109, listener).sendToTarget();
        }
    }

    public void setSkinBrightness(float brightness) {
        // Beauty key 3.
        setBeautyParam(3, brightness);
    }

    public void setSkinSaturation(float saturation) {
        // Beauty key 4.
        setBeautyParam(4, saturation);
    }

    /**
     * 磨皮
     */
    public void setSkinSmooth(float smooth) {
        // Beauty key 1.
        setBeautyParam(1, smooth);
    }

    /**
     * 美白
     */
    public void setSkinWhite(float white) {
        // Beauty key 2.
        setBeautyParam(2, white);
    }

    /**
     * Packs the arguments into JSON under keys that differ from the parameter names, such as appid
     * under "tag", roomid under "context", channelid under "roomid" and matrixid under
     * "channelid", then forwards the object to the JSONObject overload.
     */
    public void setUserInfo(int appid, int uid, int type, int roomid, String sid, int channelid, int matrixid, int tvtype, int gametype, int nScreenType, String liveFlag, String liveTitle, String StrDeviceInfo) {
        if (null != mEngineImp) {
            // Nothing is built when the engine is gone, so the work is skipped entirely after
            // release.
            JSONObject object = new JSONObject();
            try {
                object.put("tag", appid);
                object.put("uid", uid);
                object.put("eid", type);
                object.put("context", roomid);
                object.put("sid", sid);
                object.put("roomid", channelid);
                object.put("channelid", matrixid);
                object.put("transformerid", tvtype);
                object.put("gametype", gametype);
                object.put("record", nScreenType);
                object.put("livetype", liveFlag);
                object.put("title", liveTitle);
                object.put("devicename", StrDeviceInfo);
                // Sent only after every put succeeds; if a put throws, no message is posted and
                // the exception is just printed.
                setUserInfo(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserInfo(JSONObject jsonObject) {
        if (null != mEngineImp) {
            // Code 129 with the JSON object in obj.
            mEngineImp.obtainMessage(129, jsonObject).sendToTarget();
        }
    }

    /**
     * 设置视频码率
     *
     * @param videoBitrate
     *            视频码率
     */
    @Override
    @Deprecated
    public void setVideoBitRate(int videoBitrate) {
        if (null != mEngineImp) {
            // Bitrate goes in arg1 for code 112.
            mEngineImp.obtainMessage(112, videoBitrate, 0, null).sendToTarget();
        }
    }

    /**
     * 设置视频滤镜
     *
     * @param filterType 滤镜类型
     * @param iEffectType   效果类型
     * @param param         效果参数
     */
    @Override
    public void setVideoEffect(MLiveCCFilterType filterType, int iEffectType, int param) {
        if (null != mEngineImp) {
            mEngineImp.obtainMessage(401, iEffectType, param, filterType).sendToTarget();
        }
    }

    /**
     * 设置视频帧率
     *
     * @param videoFrameRate
     *            视频帧率
     */
    @Override
    @Deprecated
    public void setVideoFrameRate(int videoFrameRate) {
        if (null != mEngineImp) {
            // Frame rate goes in arg1 for code 111.
            mEngineImp.obtainMessage(111, videoFrameRate, 0, null).sendToTarget();
        }
    }

    /**
     * 直播视频质量选择接口
     *
     * @param quality 0x01 LOW<br/>   0x02 NORMAL<br/>  0x03 HIGH<br/>  0x04 SUPER_HIGH
     */
    @Override
    public void setVideoQuality(int quality) {
        if (null != mEngineImp) {
            // Quality goes in arg1; values 1 to 4 match the CCV_VIDEO_QUALITY constants.
            mEngineImp.obtainMessage(115, quality, 0, null).sendToTarget();
        }
    }

    /**
     * 设置视频分辨率
     *
     * @param iWidth
     *            分辨率宽
     * @param iHeight
     *            分辨率高
     */
    @Override
    @Deprecated
    public void setVideoSize(int iWidth, int iHeight) {
        if (null != mEngineImp) {
            // Width goes in arg1 and height in arg2.
            mEngineImp.obtainMessage(123, iWidth, iHeight, null).sendToTarget();
        }
    }

    /**
     * 直播水印设置接口
     *
     * @param bitmap 水印
     * @param x      位置
     * @param y      位置
     * @param width  宽度
     * @param text   水印文字
     * @param force  是否覆盖
     */
    @Override
    public void setWaterMark(Bitmap bitmap, int x, int y, short width, String text, boolean force) {
        if (null != mEngineImp) {
            // x and y use the int slots. bitmap, width (boxed as a Short), text and force are
            // packed into an Object array in that order, which the handler must read in the same
            // order.
            mEngineImp.obtainMessage(121, x, y, new Object[]{bitmap, width, text, force}).sendToTarget();
        }
    }

    /**
     * 设置Zoom缩放比例
     *
     * @param scale 缩放值
     */
    @Override
    public void setZoomInScale(float scale) {
        if (null != mEngineImp) {
            // Scale is boxed as a Float for code 105.
            mEngineImp.obtainMessage(105, Float.valueOf(scale)).sendToTarget();
        }
    }

    /**
     * 开始推流
     */
    @Override
    public void startLive(LiveConfig liveConfig) {
        // The trace is written even when the engine is gone, showing "null" instead of the
        // implementation's hash code.
        LogUtil.LOGF(TAG, "req startLive, engine(" + (null != mEngineImp ? mEngineImp.hashCode() : "null") + ")");
        if (null != mEngineImp) {
            // The LiveConfig is queued by reference for code 3004.
            mEngineImp.obtainMessage(3004, liveConfig).sendToTarget();
        }
    }

    @Override
    public void startRtmpBridge() {
        if (null != mEngineImp) {
            // Code 134, paired with stopRtmpBridge's code 135.
            mEngineImp.obtainMessage(134).sendToTarget();
        }
    }

    /**
     * 停止实时直播流
     */
    @Override
    public void stopLive() {
        // Like startLive, this traces the request before checking the engine.
        LogUtil.LOGF(TAG, "req stopLive, engine(" + (null != mEngineImp ? mEngineImp.hashCode() : "null") + ")");
        if (null != mEngineImp) {
            // drop a start request that has not been handled yet
            mEngineImp.removeMessages(3004);
            // Queued after the removal, so a still-pending start never runs. If the start was
            // already handled, this stop runs after it in queue order.
            mEngineImp.obtainMessage(3005).sendToTarget();
        }
    }

    @Override
    public void stopRtmpBridge() {
        if (null != mEngineImp) {
            // Code 135.
            mEngineImp.obtainMessage(135).sendToTarget();
        }
    }

    @Override
    public void switchCameraPreview(boolean bEnter) {
        if (null != mEngineImp) {
            // Code 207 with the flag boxed in obj.
            mEngineImp.obtainMessage(207, Boolean.valueOf(bEnter)).sendToTarget();;
        }
    }

    /**
     * 更新指定渲染区域
     */
    @Override
    public void updateRenderRect(RenderRect listRenderRect, int iRenderRectNumber) {
        if (null != mEngineImp) {
            // The rect index goes in arg1 and the rect itself in obj.
            mEngineImp.obtainMessage(138, iRenderRectNumber, 0, listRenderRect).sendToTarget();
        }
    }

    /**
     * 上传测试
     */
    @Override
    public void uploadTest(int fps) {
        if (null != mEngineImp) {
            // fps goes in arg1 for code 114.
            mEngineImp.obtainMessage(114, fps, 0, null).sendToTarget();
        }
    }
}
