/*
 * Exposes the live-streaming engine as a thin facade. Each constructor starts a HandlerThread,
 * builds a LiveEngine with it and queues setup message 101, so that request reaches the engine
 * before anything queued later. Almost every public method then posts a numbered message through
 * the engine's obtainMessage and sendToTarget. Arguments travel in arg1/arg2 or obj, with several
 * values bundled in Object or String arrays. A few getters instead call the engine directly on the
 * caller's thread. After release, methods that check the engine for null do nothing or return
 * their fallback values.
 */
package com.netease.cc.newlive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.HandlerThread;
import android.view.SurfaceView;

import com.netease.cc.newlive.CCLiveConstants.CAPTURE_MODE;
import com.netease.cc.newlive.CCLiveConstants.URL_TYPE;
import com.netease.cc.newlive.ccliveengine.LiveEngine;
import com.netease.cc.newlive.utils.DebugConfig;
import com.netease.cc.newlive.utils.DeviceChecker;
import com.netease.cc.newlive.utils.Logger;
import com.netease.cc.newlive.utils.RtmpUtils;
import com.netease.cc.newlive.utils.UtilMgr;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>功能：直播对外引擎层</p>
 */
public class CCLiveEngine {

    /**
     * Created and started in init before the engine is built, so the thread is already running
     * when the first message is posted.
     */
    private HandlerThread handlerThread = null;
    /**
     * Receives every posted message. It is null after release, and most methods check it before
     * posting.
     */
    private LiveEngine engine = null;

    /**
     * GLSurfaceView extends SurfaceView, so this overload reaches the same SurfaceView-based init.
     */
    public CCLiveEngine(Context context,GLSurfaceView glView, CAPTURE_MODE mode,URL_TYPE type) {
        init(context, glView, mode, type);
    }

    public CCLiveEngine(Context context,SurfaceView surfaceView,CAPTURE_MODE mode,URL_TYPE type) {
        init(context,surfaceView,mode,type);
    }

    public CCLiveEngine(Context context, CAPTURE_MODE mode, URL_TYPE type) {
        init(context, null, mode, type);
    }

    /**
     * The config variant passes the config's GL view to the engine and sends the whole LiveConfig
     * as the setup payload.
     */
    public CCLiveEngine(Context context, LiveConfig config) {
        init(context, config);
    }

    private void init(Context context, SurfaceView surfaceView,CAPTURE_MODE mode,URL_TYPE type){
        //初始化引擎线程
        handlerThread = new HandlerThread("CCLiveEngineThread");
        handlerThread.start();

        // Message 101 carries mode and type as a two-element Object array in that order, so the
        // handler must unpack them in the same order.
        engine = new LiveEngine(context,handlerThread,surfaceView);
        //初始化设置采集类型
        engine.obtainMessage(101, new Object[]{mode, type}).sendToTarget();
    }

    private void init(Context context, LiveConfig config) {
        //初始化引擎线程
        handlerThread = new HandlerThread("CCLiveEngineThread");
        handlerThread.start();

        // Here message 101 carries the LiveConfig itself rather than an Object array, so the 101
        // handler gets one of two obj shapes depending on the constructor used.
        engine = new LiveEngine(context, handlerThread, config.getGLView());
        //初始化设置采集类型
        engine.obtainMessage(101, config).sendToTarget();
    }

    /**
     * 手动开始直播
     */
    public void startLive(LiveConfig2 liveConfig) {
        // Logs the engine's hash code, or "null", so these log lines can be matched to a specific
        // engine instance.
        Logger.info("CCLiveEngine", "req start live, engine(" + (engine != null ? engine.hashCode() : "null") + ")");
        if (engine != null) {
            engine.obtainMessage(104, liveConfig).sendToTarget();
        }
    }

    /**
     * 手动结束直播推流过程
     */
    public void stopLive() {
        Logger.info("CCLiveEngine", "req stopStream, engine(" + (engine != null ? engine.hashCode() : "null") + ")");
        if (engine != null) {
            // Removes any start request (104) still waiting in the queue before posting stop
            // (105), so a start sent just before stop cannot run after it. A start that is already
            // being handled is not affected.
            engine.removeMessages(104);
            engine.obtainMessage(105).sendToTarget();
        }
    }

    /**
     * 重新开始直播
     */
    public boolean restart() {
        if (engine != null) {
            engine.obtainMessage(112).sendToTarget();
        }
        // Returns true in every case, including when the engine is null and nothing was posted.
        return true;
    }


    /**
     * Activity onResume时调用
     */
    public void onResume() {
        if (engine != null) {
            engine.obtainMessage(102).sendToTarget();
        }
    }

    /**
     * Activity onPause时调用
     */
    public void onPause() {
        if (engine != null) {
            engine.obtainMessage(103).sendToTarget();
        }
    }

    /**
     * 设置直播方向
     */
    public void setLiveOrientation(int liveBarHeight) {
        if (engine != null) {
            // The bar height goes in arg1; arg2 is 0 and obj is null.
            engine.obtainMessage(106, liveBarHeight, 0, null).sendToTarget();
        }
    }

    /**
     * 获取预览视频的尺寸
     */
    public void getPreviewImageSize(Rect r) {
        if (engine != null) {
            // Calls the engine directly on the caller's thread instead of posting a message,
            // passing the caller's Rect to setCaptureArea.
            engine.setCaptureArea(r);
        }
    }

    /**
     * 控制闪光灯
     */
    public boolean enableFlashLight(boolean isFlash) {
        if (engine != null) {
            engine.obtainMessage(201, isFlash).sendToTarget();
        }
        // Returns false in every case, even when the request is posted, so the caller gets no
        // report on whether the flash changed.
        return false;
    }

    /**
     * 设置主播摄像头
     */
    public void setCameraFacing(int cameraFacing) {
        if (engine != null) {
            engine.obtainMessage(202, cameraFacing, 0, null).sendToTarget();
        }
    }

    /**
     * 保存图片
     *
     * @param desFile 目标文件
     * @param wartmarkBitmap 水印Bitmap
     * @param location 水印位置
     */
    public void savePicture(File desFile, Bitmap wartmarkBitmap, short location, SavePictureTask.SaveCallback saveCallback) {
        if (engine != null) {
            // Four values are bundled in the order file, watermark, location, callback. The short
            // location is autoboxed to Short.
            engine.obtainMessage(128, new Object[] {desFile, wartmarkBitmap, location, saveCallback}).sendToTarget();
        }
    }

    /**
     * 放大预览窗口
     */
    public void setZoomInScale(float scal) {
        if (engine != null) {
            // The float scale is boxed into obj, and arg1 and arg2 are zero.
            engine.obtainMessage(206, 0, 0, scal).sendToTarget();
        }
    }

    /**
     * 手动聚焦
     */
    public void autoFocus() {
        if (engine != null) {
            engine.obtainMessage(203).sendToTarget();
        }
    }

    /**
     * 动态滤镜参数
     *
     * @param type  美颜种类
     * @param value 参数值
     */
    public void setBeautyParam(int type, float value) {
        if (engine != null) {
            // The beauty type goes in arg1 and the float value, boxed, in obj.
            engine.obtainMessage(204, type, 0, value).sendToTarget();
        }
    }

    /**
     * 设置美颜参数
     */
    public void setBeautyPrams(float[] v) {
        if (engine != null) {
            engine.obtainMessage(205, v).sendToTarget();
        }
    }

    /**
     * 获取默认美颜参数
     * @return params
     */
    public float[] getDefaultBeautyParams() {
        // Builds a new eight-element array on each call, so a caller can change it without
        // affecting later calls. The last three entries are zero.
        return new float[]{0.40f, 0.50f, 0.15f, 0.21f, 0.5f, 0, 0, 0};
    }

    /**
     * 设置默认美颜参数
     */
    public void setDefaultBeautyParams(){
        // Sends the defaults through setBeautyPrams, so nothing is posted when the engine is null.
        setBeautyPrams(getDefaultBeautyParams());
    }

    /**
     * 获取当前分辩率
     */
    public void getStreamResolution(Rect rectF) {
        // Fills the caller's Rect through a direct engine call on the caller's thread rather than
        // through a message.
        engine.getCaptureRect(rectF);
    }

    /**
     * 获取当前帧率
     */
    public int getStreamFps() {
        // Returns 0 when there is no engine, for example after release. getStreamVbr follows the
        // same rule.
        return (engine != null ? engine.getStreamFps() : 0);
    }

    /**
     * 获取Vbr
     */
    public int getStreamVbr() {
        return (engine != null ? engine.getStreamVbr() : 0);
    }

    /**
     * 设置前置摄像头推流镜像
     */
    public void setFrontUploadMirror(boolean isMirror) {
        if (engine != null) {
            engine.obtainMessage(209, isMirror).sendToTarget();
        }
    }

    /**
     * 开启或关闭推流端预览
     * @param isOpen false:关闭预览 true：开启预览
     */
    public void switchCameraPreview(boolean isOpen){
        if (engine != null){
            engine.obtainMessage(207, isOpen).sendToTarget();
        }
    }

    /**
     * Messages 701 to 705 form the cover group. For this one, the short location widens to int in
     * arg1 and the flag is boxed into obj.
     */
    public void enableMergeCover(boolean enable, short location) {
        if (engine != null) {
            engine.obtainMessage(702, location, 0, enable).sendToTarget();
        }
    }

    public void onPlayerCaptureCompleted(Bitmap bitmap) {
        if (engine != null) {
            engine.obtainMessage(703, bitmap).sendToTarget();
        }
    }

    public void restartUpdateCoverInterval() {
        if (engine != null) {
            engine.obtainMessage(704).sendToTarget();
        }
    }

    public void enableUploadCover(boolean enable) {
        if (engine != null) {
            engine.obtainMessage(701, enable).sendToTarget();
        }
    }

    public void reqUpdateLiveCover() {
        if (engine != null) {
            engine.obtainMessage(705).sendToTarget();
        }
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(int ccid, int uuid, int eid, int compereid, String sid, int roomid, int channelid, int transformerid, int gameType, int state,
                            String livestream, String videoTitle, String devicename) {
        if (engine != null) {
            JSONObject msg = new JSONObject();
            try {
                msg.put("ccid", ccid);
                // Some JSON keys differ from the parameter names: uuid is stored as uid, compereid
                // as context, gameType as gametype, state as record, livestream as livetype and
                // videoTitle as title.
                msg.put("uid", uuid);
                msg.put("eid", eid);
                msg.put("context", compereid);
                msg.put("sid", sid);
                msg.put("roomid", roomid);
                msg.put("channelid", channelid);
                msg.put("transformerid", transformerid);
                msg.put("gametype", gameType);
                msg.put("record", state);
                msg.put("livetype", livestream);
                msg.put("title", videoTitle);
                msg.put("devicename", devicename);
                // Hands the built object to the JSONObject overload, which posts message 129. If a
                // put throws JSONException, nothing is posted and the exception is only printed.
                setUserInfo(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setMultiLiveFlag(int uuid){
        // The uuid travels in arg1; obj is null.
        engine.obtainMessage(141, uuid, 0, null).sendToTarget();
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(JSONObject userInfo) {
        if (engine != null) {
            engine.obtainMessage(129, userInfo).sendToTarget();
        }
    }

    /**
     * 开启视频互动
     */
    public void accessVideoLink() {
        if (engine != null) {
            engine.obtainMessage(117).sendToTarget();
        }
    }

    /**
     * 退出视频互动
     */
    public void exitVideoLink() {
        Logger.info("CCLiveEngine", "exit video link");
        if (engine != null){
            engine.obtainMessage(118).sendToTarget();
        }
    }

    /**
     * 是否开启屏幕捕捉
     */
    public void enableCaptureScreen(boolean enable){
        if (engine != null){
            engine.obtainMessage(403, enable).sendToTarget();
        }
    }

    /**
     * 设置马赛克功能
     */
    public void enablePrivacyMode(boolean isEnable){
        if (engine != null){
            engine.obtainMessage(401, isEnable).sendToTarget();
        }
    }

    /**
     * 设置隐私模式马赛克图片的背景
     */
    public void setPrivacyBitmap(Bitmap bitmap){
        if (engine != null){
            engine.obtainMessage(402, bitmap).sendToTarget();
        }
    }

    /**
     * 开启Rtmp推流
     */
    public String startRtmpBridge(){
        if(engine != null){
            engine.obtainMessage(501).sendToTarget();
        }
        // The bridge URL is read from RtmpUtils right after posting 501, not after that message is
        // handled. It returns null when there is no engine.
        return engine != null ? RtmpUtils.getBridgeUrl(engine.getContext()) : null;
    }

    /**
     * 结束Rtmp推流
     */
    public void stopRtmpBridge(){
        if(engine != null){
            engine.obtainMessage(502).sendToTarget();
        }
    }

    /**
     * 设置主播叠加图层
     */
    public void addRenderRect(RenderLayer layer) {
        if (engine != null) {
            // Messages 210, 211 and 212 add, remove and update a layer. The update message also
            // carries layerType in arg1.
            engine.obtainMessage(210 , layer).sendToTarget();
        }
    }

    /**
     * 移除主播叠加图层
     */
    public void removeRenderRect(RenderLayer layer) {
        if (engine != null) {
            engine.obtainMessage(211 , layer).sendToTarget();
        }
    }

    /**
     * 更新主播叠加图层
     */
    public void updateRenderRect(RenderLayer layer, int layerType) {
        if (engine != null) {
            engine.obtainMessage(212, layerType, 0, layer).sendToTarget();
        }
    }
    
    /**
     * 自定义视频裸流
     */
    public void sendUserFrame(String json){
        if(engine !=null){
            // The JSON string goes in obj, and both int arguments are zero.
            engine.obtainMessage(304, 0, 0, json).sendToTarget();
        }
    }

    public void enableFaceDetect(boolean b) {
        engine.obtainMessage(208, Boolean.valueOf(b)).sendToTarget();
    }

    public boolean canFaceDetect() {
        // Reports support unconditionally, without consulting the device or the engine.
        return true;
    }

    public void enableHandDetect(boolean b) {
        engine.obtainMessage(213, Boolean.valueOf(b)).sendToTarget();
    }

    public void addStickerSource(String path, String imgLst) {
        // Path and image list are bundled in that order in a String array. Messages 143 to 146 add
        // or stop sticker and animation sources using this same payload shape.
        engine.obtainMessage(143, 0, 0, new String[] {
                path, imgLst
        }).sendToTarget();
    }

    public void addAniSource(String path, String imgLst) {
        engine.obtainMessage(144, 0, 0, new String[] {
                path, imgLst
        }).sendToTarget();
    }

    public void stopSticker(String path, String imgLst) {
        engine.obtainMessage(145, 0, 0, new String[] {
                path, imgLst
        }).sendToTarget();
    }

    public void stopAni(String path, String imgLst) {
        engine.obtainMessage(146, 0, 0, new String[] {
                path, imgLst
        }).sendToTarget();
    }

    public static String getVersion() {
        // Static, so the version can be read without constructing an engine.
        return DebugConfig.VERSION;
    }

    public void setGcMode(boolean isEnable, int gcProfile) {
        // The profile goes in arg1 and the flag, boxed, in obj.
        engine.obtainMessage(305, gcProfile, 0, isEnable).sendToTarget();
    }

    public void addUserData(int uid, String uri) {
        engine.obtainMessage(303, uid, 0, uri).sendToTarget();
    }

    public void setNsMode(boolean enable, int nsMode) {
        // nsMode is boxed to Integer and then unboxed to fill the int arg1 parameter; the enable
        // flag goes in obj.
        engine.obtainMessage(306, Integer.valueOf(nsMode), 0, Boolean.valueOf(enable)).sendToTarget();
    }

    public void setEchoCancelEnable(boolean enable) {
        engine.obtainMessage(309, 0, 0, Boolean.valueOf(enable)).sendToTarget();
    }

    public void enableBackgroundMusic(boolean isEnable) {
        engine.obtainMessage(307, 0, 0, Boolean.valueOf(isEnable)).sendToTarget();
    }

    public void setConMic(long uid, String audioUrl) {
        // The long uid is autoboxed to Long and placed in the Object array ahead of the audio URL.
        engine.obtainMessage(142 , 0, 0, new Object[]{uid, audioUrl}).sendToTarget();
    }

    public void setAudioConnectMicMode(boolean isEnable) {
        engine.obtainMessage(308, 0, 0, Boolean.valueOf(isEnable)).sendToTarget();
    }

    public void release() {
        long stamp = System.currentTimeMillis();
        Logger.info("CCLiveEngine", "release start");
        try {
            if (this.engine != null) {
                // Posts 150 and then clears both references right away, without waiting for the
                // engine to handle it.
                this.engine.obtainMessage(150).sendToTarget();
                this.engine = null;
                this.handlerThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The logged duration covers only posting and clearing, not the engine's own teardown.
        Logger.info("CCLiveEngine", "release end " + (System.currentTimeMillis() - stamp));
    }

    /**
     * 是否手势识别 适配比较好的设备
     */
    public static boolean canSupportHandDetectWell(String s) {
        return DeviceChecker.isHandDetectWellSupported(s);
    }


    public static void setLiveUtils(StringStore stringStore) {
        UtilMgr.setLiveUtils(stringStore);
    }

    public int[] getGLSurfaceSize() {
        return this.engine.getCaptureSize();
    }

    /**
     * 更新游戏直播库
     */
    public void resetGameType(int type) {
        if (engine != null) {
            // obj is the boxed Integer 0 rather than null; the game type travels in arg1.
            engine.obtainMessage(147, type, 0, 0).sendToTarget();
        }
    }

    public int getUploadSpeed() {
        return (engine != null ? engine.getVideoWidth() : -1);
    }

    public int getUploadLatency() {
        return (engine != null ? engine.getVideoHeight() : 0);
    }

    public void enableLog(boolean enabled) {
        if (engine != null) {
            engine.obtainMessage(107, enabled).sendToTarget();
        }
    }

	public void setDevMode(boolean devMode) {
		if (engine != null) {
			engine.obtainMessage(108, Boolean.valueOf(devMode)).sendToTarget();
		}
	}

    public void setMLiveCCListener(EventListener listener) {
        if (engine != null) {
            engine.obtainMessage(109, listener).sendToTarget();
        }
    }

    public void setPublishStateListener(PushMarker marker) {
        if (engine != null) {
            engine.obtainMessage(110, marker).sendToTarget();
        }
    }

    /**
     * 设置直播标题
     */
    public void setLiveTitle(String videoTitle) {
        if (engine != null) {
            engine.obtainMessage(111, videoTitle).sendToTarget();
        }
    }

    public boolean isLiveStreaming() {
        // True only while an engine exists and reports that it is streaming. This is read
        // synchronously on the caller's thread.
        return (engine != null && engine.isStreaming());
    }

    public void muteAudio(boolean mute) {
        if (engine != null) {
            engine.obtainMessage(302, mute).sendToTarget();
        }
    }

    @Deprecated
    public void queryPresetParams(){
	}

    public void uploadTest(int resolutionIndex) {
        if (engine != null){
            // The resolution index travels in arg1.
            engine.obtainMessage(114, resolutionIndex, 0, null).sendToTarget();
        }
    }

    public int[] getVbrList() {
        // Returns a new array on each call, with bitrate choices in ascending order.
        return new int[]{200, 400, 600, 800, 1000,
                1200, 1500, 2000};
    }

    public int[] getFpsList() {
        // Returns four frame-rate choices, from 15 up to 24.
        return new int[]{15, 18, 20, 24};
    }

    public int[] getGameLiveVbrList() {
        // Game-live bitrates are listed in descending order, unlike getVbrList.
        return new int[]{3000, 2500, 2000,1500, 1200, 1000};
    }

    public void setWaterMark(Bitmap watermarkBitmap, int xOffset, int yOffset, int gravity){
        if(engine != null){
            // The offsets go in arg1 and arg2, while the bitmap and the boxed gravity share an
            // Object array. setDrawLogo posts 122 with the same layout.
            engine.obtainMessage(121, xOffset, yOffset, new Object[]{watermarkBitmap, gravity}).sendToTarget();
        }
    }

    public void setDrawLogo(Bitmap Bitmap, int xOffset, int yOffset, int gravity){
        if(engine != null){
            engine.obtainMessage(122, xOffset, yOffset, new Object[]{Bitmap, gravity}).sendToTarget();
        }
	}


	/**
	 * 已废弃，请监听MLiveCCListener的LIVE_EVENT_AUTO_FOCUS_CALLBACK事件
     */
	public void setAutoFocusCallback(RenderMarker callback) {
		// Only logs a warning; the callback argument is ignored.
		Logger.warn("api deprecated, please listener MLiveCCListener - LIVE_EVENT_AUTO_FOCUS_CALLBACK");
	}

	/**
	 * These deprecated setters accept their arguments and discard them.
	 */
	@Deprecated
	public void setVideoQuality(int quality) {}

	@Deprecated
	public void setVideoSize(int width, int height) {}

	@Deprecated
	public void setVideoFrameRate(int frameRate) {}

	@Deprecated
	public void setVideoBitRate(int bitRate) {
	}
}
