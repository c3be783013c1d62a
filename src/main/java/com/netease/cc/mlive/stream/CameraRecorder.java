/*
 * Wraps a native live-streaming recorder behind a Java API that sets up the native side, starts
 * and stops streams, and relays native events to listeners. The constructor holds a screen wake
 * lock, registers the native recorder, and pushes switcher-config values and fixed audio settings
 * to native code. The start methods load the codec library before starting either the normal
 * stream or a push-URL stream. Private entry points with no caller in this class tidy stream
 * parameters and turn events into callbacks. Most events reach the listeners on the main thread
 * through a Handler, and releaseRecorder clears the listeners before the native release.
 */
package com.netease.cc.mlive.stream;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.netease.cc.mlive.CCLiveConstants;
import com.netease.cc.mlive.LiveConfig;
import com.netease.cc.mlive.LiveEventListener;
import com.netease.cc.mlive.MLiveCCPublishStreamStateListener;
import com.netease.cc.mlive.annotations.AccessedByNative;
import com.netease.cc.mlive.ccliveengine.CCMLGlobal;
import com.netease.cc.mlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.mlive.ccliveengine.LiveItem;
import com.netease.cc.mlive.utils.Constants;
import com.netease.cc.mlive.utils.HttpRequestModel;
import com.netease.cc.mlive.utils.HttpResponseData;
import com.netease.cc.mlive.utils.HttpUtils;
import com.netease.cc.mlive.utils.LogUtil;
import com.netease.cc.mlive.utils.SwitcherConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRecorder {
    private static final String TAG = "CameraRecorder";
    /**
     * Message `what` value that the handler routes to the public listener's onAccessEvent instead
     * of the engine listener.
     */
    private static final int CC_EVENT_TYPE_ACCESS = 2000;
    private static final String WAKE_LOCK_TAG = "MLIVECC";

    /**
     * Bitrate caps used by startCameraLiveStream: 4000 normally, 10000 when the current live item
     * is a push URL, and any out-of-range request is replaced by the 1500 recommendation.
     */
    private static final int VIDEO_CONFIG_MAX_VBR = 4000;
    private static final int VIDEO_CONFIG_MAX_VBR_PUSHURL = 10000;
    private static final int VIDEO_CONFIG_RECOMMEND_VBR = 1500;

    public static final int CCVIDEO_THUMB_PORTRAIT = 0;
    /**
     * -1 means the switcher has not been read yet; the first call caches the read value so later
     * calls skip SwitcherConfig.
     */
    private int useNewCameraRecorder = -1;
    private int useUdpStream = -1;
    private CameraRecorderCallback mCameraRecorderCallback;
    private LiveEventListener mLiveCCListener;
    private MLiveCCPublishStreamStateListener mPublishStateListener;
    /**
     * Both flags start false and become true only when the preset-params response sets them to 1;
     * they are passed to listeners next to the event data.
     */
    private boolean mbNotifyUploadTest = false;
    private boolean mbNotifyPublishState = false;
    /**
     * Acquired in the constructor with no timeout, so the screen stays on until releaseRecorder
     * lets it go.
     */
    private PowerManager.WakeLock mWakeLock;
    private int mOrientation;
    /**
     * Bound to the main looper, so events posted from any thread reach the listeners on the main
     * thread.
     */
    private MLiveEventHandler mEventHandler;

    /**
     * Marked as accessed by native code; no Java code in this class reads or writes it.
     */
    @AccessedByNative
    private long mNativeRecorderFields;
    private boolean mbDevMode = false;
    private Context mContext = null;
    private InnerCCEngineListener mInnerCCEngineListener = null;

    static public native void enableLog2File(boolean enable);

    static public native void log2File(String msg);

    /**
     * Setup order: wake lock, main-thread handler, native registration, then UDP, switchers, audio
     * parameters and live settings. The notify flags are reset so upload-test and publish-state
     * hints stay off until queryPresetParams succeeds.
     */
    public CameraRecorder(Context context) {
        mContext = context;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKE_LOCK_TAG);
        mWakeLock.acquire();
        mEventHandler = new MLiveEventHandler(Looper.getMainLooper());

        regist(isNewCameraRecorder(context), mContext);
        enableUdpStream(isEnableUdpStream(context));
        initSwitcherValue(context);
        mbNotifyUploadTest = false;
        mbNotifyPublishState = false;
        queryAndSetNativeAudioParameter(context);
        initLiveSetting(context);
    }

    /**
     * The base constructor runs first, so the engine listener and callback are still null during
     * native setup and any event sent then finds no receiver.
     */
    public CameraRecorder(Context context, CameraRecorderCallback callback,
                          InnerCCEngineListener listener) {
        this(context);
        mInnerCCEngineListener = listener;
        mCameraRecorderCallback = callback;
        LogUtil.LOGE("new CameraRecorder");
    }

    /**
     * Only a switcher value of exactly 1 selects the new recorder. If the switcher itself returns
     * -1, the cache stays unset and the next call reads it again.
     */
    private boolean isNewCameraRecorder(Context context) {
        if (useNewCameraRecorder == -1) {
            useNewCameraRecorder = SwitcherConfig.getSwitcherValueInt(context, "new_n_camera_recorder");
            LogUtil.LOGE("use new c camera recorder " + useNewCameraRecorder);
        }
        return useNewCameraRecorder == 1 ? true : false;
    }

    private boolean isEnableUdpStream(Context context) {
        if (useUdpStream == -1) {
            useUdpStream = SwitcherConfig.getSwitcherValueInt(context, "enable_udp_stream");
            LogUtil.LOGE("useUdpStream " + useUdpStream);
        }

        return useUdpStream == 1 ? true : false;
    }

    private String getVersion() {
        return Constants.VERSION;
    }

    /**
     * Sends the event to the public listener with both int arguments set to 0; it is dropped when
     * no listener is set.
     */
    public void sendLiveEvent(int eventType, String data) {
        if (mLiveCCListener != null) {
            mLiveCCListener.onLiveEvent(eventType, 0, 0, data);
        }
    }

    public void sendInnerLiveEvent(int eventType, String data) {
        if (mInnerCCEngineListener != null) {
            mInnerCCEngineListener.onEvent(eventType, data);
        }
    }

    /**
     * Tidies the requested stream settings before handing them to native code and the callback.
     * For example, fps 0 or 60 becomes 15 and 25 stays 25. A vbr of 5000 is kept for a push-URL
     * live but becomes 1500 otherwise.
     */
    private void startCameraLiveStream(int fps, int vbr, int width, int height) {
        LogUtil.LOGF("fps=" + fps + " vbr" + vbr + " width:" + width + " height:" + height);

        LiveItem curLive = null;
        if (mInnerCCEngineListener != null) {
            curLive = mInnerCCEngineListener.getLiveItem();
        }

        int nFps = 0;
        if (fps <= 0 || fps > 30) {
            nFps = 15;
        } else {
            nFps = fps;
        }

        // The cap depends on the live item's URL type; with no engine listener or live item the
        // lower cap applies.
        int nMaxVbr = (curLive != null && curLive.urlType == CCLiveConstants.URL_TYPE.PUSHURL) ? VIDEO_CONFIG_MAX_VBR_PUSHURL : VIDEO_CONFIG_MAX_VBR;
        int nVbr = 0;
        if (vbr <= 0 || vbr > nMaxVbr) {
            nVbr = VIDEO_CONFIG_RECOMMEND_VBR;
        } else {
            nVbr = vbr;
        }

        int realWidth = width;
        int realHeight = height;
        // A zero in either dimension discards both and falls back to the live config's input size.
        if (realWidth == 0 || realHeight == 0) {
            LogUtil.LOGF("server return invalid params: width=" + width + " height=" + height);

            // Fall back to the input size of the current live configuration
            if (mInnerCCEngineListener != null &&
                    mInnerCCEngineListener.getLiveItem() != null &&
                    mInnerCCEngineListener.getLiveItem().liveConfig != null) {
                LiveConfig liveConfig = mInnerCCEngineListener.getLiveItem().liveConfig;
                realWidth = liveConfig.getInputWidth();
                realHeight = liveConfig.getInputHeight();
            } else {
                // Without a live config the size stays 0x0 and is still passed on below.
                realWidth = 0;
                realHeight = 0;
                Log.e(TAG, "error video config null");
            }
        }

        // Native code gets the tidied values first, then the callback gets the same four values.
        onImageSize(realWidth, realHeight, nFps, nVbr);
        if (mCameraRecorderCallback != null) {
            mCameraRecorderCallback.onLiveCreated(nFps, nVbr, realWidth, realHeight);
        }
    }

    private void stopCameraLiveStream() {
        if (mCameraRecorderCallback != null) {
            mCameraRecorderCallback.onCdnDisconnected();
        }
    }

    /**
     * Forwards speed-test results and adds the preset flag that says whether the test result
     * should be shown.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private void onUploadSpeedTested(int uploadTime, int rtt, int flip, int slow, int lost, int bandwidth, int status) {
        if (mLiveCCListener != null) {
            mLiveCCListener.onUploadSpeedTested(uploadTime, rtt, flip, slow, lost, bandwidth,
                    mbNotifyUploadTest, status);
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    private void onUploadSpeedTestProgress(int exitCode, int rtt) {
        if (mLiveCCListener != null) {
            mLiveCCListener.onUploadSpeedTestProgress(exitCode, rtt);
        }
    }

    private void queryAndSetNativeAudioParameter(Context context) {
        // Passes a fixed 44100 Hz rate and 2048 frames per buffer to the native audio setup.
        setAudioLiveParameter(44100, 2048);
    }

    /**
     * Reports to the public listener with a fixed event 1009; the int overload below instead
     * reports to the engine listener with the type the caller gives.
     */
    public void onDeviceError() {
        LogUtil.LOGF(TAG, "onDeviceError");
        if (mLiveCCListener != null) {
            mLiveCCListener.onLiveEvent(1009,
                    0, 0, "device not supported");
        }
    }

    public void onDeviceError(int type) {
        if (mInnerCCEngineListener != null) {
            mInnerCCEngineListener.onEvent(type,
                    0, 0, "device not supported");
        }
    }

    /**
     * WakeLock.release throws if the lock is not held, hence the isHeld check. Listeners are
     * nulled before the native release, so any event arriving during or after release is dropped
     * by the null checks. Returns the native release code.
     */
    public int releaseRecorder() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld())
                mWakeLock.release();
            mWakeLock = null;
        }
        mCameraRecorderCallback = null;
        mPublishStateListener = null;
        mLiveCCListener = null;
        mInnerCCEngineListener = null;

        return release();
    }

    public void destroy() {
        // Releases the wake lock and clears the listeners before the native release.
        releaseRecorder();
    }

    public int restart() {
        return restartStream();
    }

    public void requestPlayerCapture() {
        if (mInnerCCEngineListener != null) {
            // Asks the engine listener for a player capture by sending event 2001 with empty data.
            mInnerCCEngineListener.onEvent(2001, 0, 0, "");
        }
    }

    /**
     * Each feature is on only when its switcher value equals 1; any other value turns it off.
     */
    private void initSwitcherValue(Context context) {
        LogUtil.enableLog2File(SwitcherConfig.getSwitcherValueInt(context, "log_2_file") ==1);
        HttpUtils.useAsync(SwitcherConfig.getSwitcherValueInt(context, "http_async") == 1);
    }

    private int getSwitcherInt(String key) {
        int ret = SwitcherConfig.getSwitcherValueInt(mContext, key);
        LogUtil.LOGE("getSwitcherInt " + key + " ret:" + ret);
        return ret;
    }

    /**
     * Sends a one-key JSON object to native code; if building it fails, the exception is only
     * printed and native code gets nothing.
     */
    private void initLiveSetting(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("tcp_send_buffer", SwitcherConfig.getSwitcherValueInt(context, "tcp_send_buffer"));
            setUserInfoByJson(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryPresetParams() {
        // The request runs off the main thread and the flags are set later in the HTTP callback,
        // so until then they keep their earlier values.
        new GetPresetParamsTask().execute();
    }

    private class GetPresetParamsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String url;
            // The server is chosen by mbDevMode, which setDevelopMode sets; it should be set
            // before calling queryPresetParams.
            if (mbDevMode) {
                url = "http://203.0.113.10:5566/api/getmobilepresetparams";
            } else {
                url = "http://presets.example/api/getmobilepresetparams";
            }

            HttpUtils.httpGet(url, new HttpRequestModel.Callback() {
                @Override
                public void callback(HttpResponseData responseData) {
                    // A null response leaves both flags as they were. A parse error or a missing
                    // key makes getInt throw JSONException, which resets both flags. So if
                    // "show_net_detection" is 1 but "show_net_slow" is missing, both end up false.
                    if (responseData != null && responseData.httpResult != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(responseData.httpResult);
                            if (jsonObj != null) {
                                int detection = jsonObj.getInt("show_net_detection");
                                mbNotifyUploadTest = (detection == 1 ? true : false);

                                int notify = jsonObj.getInt("show_net_slow");
                                mbNotifyPublishState = (notify == 1 ? true : false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mbNotifyUploadTest = false;
                            mbNotifyPublishState = false;
                        }
                    }
                }
            });
            return null;
        }
    }

    /**
     * Keeps the flag for the preset-server choice and also passes it to native code.
     */
    public void setDevelopMode(boolean needDailyServer) {
        mbDevMode = needDailyServer;
        setDevMode(mbDevMode);
    }

    public void setLiveOrientation(int type) {
        mOrientation = type;
    }

    /**
     * Logs every event except what 1000 with arg1 1011. Events 3001 and 3002 go to the engine
     * listener at once on the calling thread, with arg1 as the event type and `what` dropped. All
     * other events go through the main-thread handler.
     */
    private void onPostEvent(int what, int arg1, int arg2, String obj) {
        if (what != 1000 || arg1 != 1011) {
            LogUtil.LOGF(TAG, " onPostEvent " + what + " - " + arg1 + " - " + arg2);
        }
        // Bitrate events go straight to the engine listener instead of the main-thread handler
        if (arg1 == 3001 ||
                arg1 == 3002) {
            if (mInnerCCEngineListener != null) {
                mInnerCCEngineListener.onEvent(arg1, arg2, 0, obj);
            }
        } else {
            Message msg = mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Same as the four-argument form but with arg2 fixed at 0 and without the direct path for 3001
     * and 3002, so every event goes through the handler.
     */
    private void onPostEvent(int what, int arg1, String obj) {
        if (what != 1000 || arg1 != 1011) {
            LogUtil.LOGF(TAG, " onPostEvent " + what + " - " + arg1);
        }
        Message msg = mEventHandler.obtainMessage(what, arg1, 0, obj);
        mEventHandler.sendMessage(msg);
    }

    private class MLiveEventHandler extends Handler {
        public MLiveEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // For what 1000, arg1 values 1007, 1008 and 1010 go to the recorder callback, and
                // 1011 and 1012 go to the publish-state listener. The engine listener then gets
                // every arg1 value, including those, so one message can reach two receivers.
                case 1000:
                    if (msg.arg1 == 1007) {
                        if (mCameraRecorderCallback != null) {
                            mCameraRecorderCallback.onMedaDataError();
                        }
                    } else if (msg.arg1 == 1008) {
                        if (mCameraRecorderCallback != null) {
                            mCameraRecorderCallback.onVideoFrameTimeout();
                        }
                    } else if (msg.arg1 == 1010) {
                        if (mCameraRecorderCallback != null) {
                            mCameraRecorderCallback.onAnchorRestart();
                        }
                    }

                    if ((msg.arg1 == 1011 ||
                            msg.arg1 == 1012) &&
                            mPublishStateListener != null) {
                        mPublishStateListener.onPublishStreamState(msg.arg1, mbNotifyPublishState);
                    }

                    if (mInnerCCEngineListener != null) {
                        mInnerCCEngineListener.onEvent(msg.arg1, msg.arg2, 0, msg.obj);
                    }
                    break;
                // The payload is cast to String, so an access event posted with a non-String
                // object would throw ClassCastException on the main thread.
                case CC_EVENT_TYPE_ACCESS:
                    if (mLiveCCListener != null) {
                        mLiveCCListener.onAccessEvent(msg.arg1, (String) msg.obj);
                    }
                    break;
                default:
                    // Any other `what` value is forwarded unchanged, with what, arg1 and arg2 in
                    // that order.
                    if (mInnerCCEngineListener != null) {
                        mInnerCCEngineListener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
                    }
                    break;
            }
        }
    }

    public void enableRecord(boolean isRecord) {
    }

    public native boolean isLiveStreaming();

    public void setMLiveCCListener(LiveEventListener liveListener) {
        mLiveCCListener = liveListener;
    }

    public void setPublishStateListener(MLiveCCPublishStreamStateListener listener) {
        mPublishStateListener = listener;
    }

    public native void uploadTest(int count);

    public native void setEncodeLatency(long audio, long video);

    private native int release();

    public native void enableLog(boolean enable);

    public native void setAudioLiveParameter(int frequency, int framesPerBuffer);

    private native int regist(boolean isNewRecorder, Context context);

    public native int setFileName(String fileName);

    public native int loadCodec(String libPath);

    public native int startApp();

    private native int stopStream();

    private native int restartStream();

    public native int getUploadLatency();

    public native int getUploadSpeed();

    public native int getVideoWaitSend();

    public native long getWaitSend();

    public native int setDisplayMode(int displayMode);

    private native int onImageSize(int width, int height, int fps, int vbr);

    public native void enableUdpStream(boolean isEnable);

    public native void appendH264Frame(byte[] buf, int size, long pts);

    public native void accessVideoLink(int authNum);

    public native void muteAudio(boolean isMuted);

    public native void setLiveTitle(String title);

    public native void setMultiLiveFlag(int authLevel);

    public native void setVideoFrameRate(int rate);

    public native void setVideoBitRate(int maxRate);

    public native void setVideoQuality(int quality);

    public native void addUserFrame(byte[] buf, int size, long pts);

    public native int setAudioSource(int source);

    public native void setUserInfo(int appId, int clientId, int uid,
                                   int userType, String token, int ccid,
                                   int appType, int liveAuthLevel, int duration,
                                   int statType, String nick,
                                   String extra, String jsonTag);

    public native void setUserInfoByJson(String jsonStr);

    public native int startStream2Pushurl(String url, int width, int height, int fps, int vbr);

    public native void exitVideoLink();

    public native void resetGameType(int gameType);

    public native void resetLiveTitle(String title);

    public native void setVideoSize(int width, int height);

    private native void setDevMode(boolean mbDevMode);

    public native long getAudioStartTime();

    /**
     * Sets the file name, checks the codec library path and loads it, then sets portrait display
     * mode before startApp. An empty path returns -10 before any codec or stream call. Otherwise
     * the result of startApp is returned, with 0 logged as info and any other value as an error.
     */
    public int start() {
        LogUtil.LOGF(TAG, " CameraRecorder java start");
        setFileName("CameraLive");
        String libPath = CCMLGlobal.getCodecLibPath();
        if (libPath.isEmpty()) {
            LogUtil.LOGI("libpath is empty");
            return -10;
        }
        loadCodec(libPath);
        setDisplayMode(CCVIDEO_THUMB_PORTRAIT);

        int ret = startApp();
        if (ret == 0) {
            LogUtil.LOGI("startApp return " + ret);
        } else {
            LogUtil.LOGE("startApp return " + ret);
        }

        return ret;
    }

    public int start(String pushUrl, int width, int height, int fps, int vbr) {
        // Turns UDP off for push-URL streaming, overriding the switcher value set in the
        // constructor. The size, fps and vbr go to native code unchanged, without the clamping
        // done in startCameraLiveStream.
        enableUdpStream(false);
        setFileName("CameraLive");
        String libPath = CCMLGlobal.getCodecLibPath();
        if (libPath.isEmpty()) {
            LogUtil.LOGI("libpath is empty");
            return -10;
        }
        loadCodec(libPath);
        setDisplayMode(CCVIDEO_THUMB_PORTRAIT);
        int ret = startStream2Pushurl(pushUrl, width, height, fps, vbr);
        LogUtil.LOGF(TAG, "startApp "
                + "width:" + width + " height:" + height + " fps:" + fps + " vbr:" + vbr + " return " + ret);
        return ret;
    }

    public int stop() {
        LogUtil.LOGF(TAG, " CameraRecorder java stop");
        // The engine listener hears event 1016 before stopStream runs, and the result of
        // stopStream is returned.
        sendInnerLiveEvent(1016, "stop stream");
        return stopStream();
    }

    public void setVideoResolution(int width, int height) {
    }
}
