/*
 * Drives one live broadcast through its state machine. start asks NativeVLink to create a task.
 * When the link replies through onEvent, the task merges the video and audio settings, starts the
 * native stream, then the encoder and capture, and polls stream info every second. Encoded frames
 * and queued user frames go into the native stream. Native messages are moved onto handler and are
 * either handled or forwarded to LiveTaskListener. stop tears the chain down in reverse and
 * deletes the link task, and onTaskEvent delivers the final report.
 */
package com.netease.cc.newlive.stream;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.encoder.VbrController;
import com.netease.cc.newlive.encoder.VideoEncoder;
import com.netease.cc.newlive.frame.UserFrame;
import com.netease.cc.newlive.utils.ConfigUtils;
import com.netease.cc.newlive.utils.FrameClock;
import com.netease.cc.newlive.utils.FrameHeader;
import com.netease.cc.newlive.utils.Logger;
import com.netease.cc.newlive.utils.RtmpUtils;
import com.netease.cc.newlive.utils.StreamReporter;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTask extends NativeStream implements Handler.Callback,
        VideoEncoder.EncoderCallback, NativeVLink.VLinkListener, FrameClock.VLinkCallback {
    private static int instanceCounter = 0;
    protected final String tag;
    protected LiveItem item;
    protected ICapture capture;
    private NativeVLink vlink;
    private JSONObject startParams;
    private int taskId;
    private LiveTaskListener listener;
    /**
     * Holds user frames until an encoded frame passes the flushUserFrames test. Frames are added
     * from handleMessage and drained from onEncodedData.
     */
    private Vector<UserFrame> pendingUserFrames;
    /**
     * Set only when stop succeeds in changing state. reportStat calls it with the final report.
     */
    public StopCallback stopCallback = null;
    private VideoEncoder encoder;
    private VbrController bitrateController;
    /**
     * Wall-clock start of streaming in milliseconds. It stays 0 if streaming never began, which
     * makes every reported duration 0.
     */
    private long startTime = 0;
    protected Handler handler;

    public interface LiveTaskListener {
        public void onStateChanged(LiveItem.LiveState state);

        public void onMessage(int msgCode, int arg1, int arg2, Object data);

        public void onFinished(int liveDuration);
    }

    public interface StopCallback {
        void onStopped(JSONObject report);
    }

    LiveTask(LiveItem item, ICapture cap, NativeVLink vl, LiveTaskListener l) {
        this.taskId = instanceCounter++;
        this.tag = "LiveTask-" + taskId;
        pendingUserFrames = new Vector<>();
        this.item = item;
        this.capture = cap;
        this.vlink = vl;
        this.listener = l;
        // Native posts and encoder events are moved onto this handler, so handleMessage runs them
        // on the constructing thread's looper.
        this.handler = new Handler(Looper.myLooper(), this);
        // The baseline profile is chosen only when the config value encoder_profile_baseline_v2
        // equals 1. The FrameClock gets this task as its callback.
        encoder = new VideoEncoder(this, ConfigUtils.getConfigInt(this.item.context,
                "encoder_profile_baseline_v2", 0) == 1, new FrameClock(this));
        bitrateController = new VbrController(encoder);
        initContext();
        Logger.info(tag, "new live task");
    }

    public void start() {
        // The check only logs and shows a toast, so a start with bad user fields still goes ahead.
        StreamHelper.verifyItemIntegrity(item);
        // The listener must be set before the create request, because the link replies through
        // onEvent or onError.
        vlink.setListener(this);
        capture.prepare();
        // Succeeds only from STOP_LIVE or STOP_STREAM. From any other state the call is logged and
        // no link task is requested.
        if (changeState(LiveItem.LiveState.START_LIVE)) {
            createLiveTask();
        }
    }

    protected void createLiveTask() {
        vlink.createVLinkLiveTask(StreamHelper.buildLiveInfoJson(item), taskId);
    }

    public void stop(boolean immediate, StopCallback cb) {
        // Allowed only from START_LIVE or STREAMING, so a repeated stop is ignored and the first
        // callback is kept.
        if (changeState(LiveItem.LiveState.STOP_STREAM)) {
            stopCallback = cb;
            // Teardown reverses onEvent's start-up order: capture, then encoder, then native
            // stream, then the link task.
            stopCapture();
            stopEncoder();
            stopStream();
            deleteLiveTask(immediate);
        }
    }

    protected void deleteLiveTask(boolean immediate) {
        vlink.deleteVLinkLiveTask(immediate);
    }

    public void stopLive() {
        changeState(LiveItem.LiveState.STOP_LIVE);
    }

    public void queueUserFrame(String jsonString) {
        byte[] data = jsonString.getBytes();
        UserFrame frame = new UserFrame(data, data.length);
        pendingUserFrames.add(frame);
    }

    private void flushUserFrames(long tag, long ts) {
        // Frames wait until the encoder passes a tag above 100. Each one is stamped with the
        // milliseconds since the encoder's record start, taken at flush time and not at queue
        // time.
        if (tag > 100) {
            if (pendingUserFrames != null && !pendingUserFrames.isEmpty()) {
                // Holding the Vector's lock blocks its synchronized add for the whole loop, so no
                // frame can arrive between sending and clear and be lost.
                synchronized (pendingUserFrames) {
                    for (UserFrame f : pendingUserFrames) {
                        addUserFrame(f.data, f.length, System.currentTimeMillis() - encoder.getRecordStartTime());
                    }
                    pendingUserFrames.clear();
                }
            }
        }
    }

    public void setGameType(int value) {
        item.userInfo.gameType = value;
        // The whole live-info JSON is rebuilt, so the link gets the new game type along with every
        // other field.
        vlink.resetGameType(StreamHelper.buildLiveInfoJson(item));
    }

    public void muteAudio(boolean mute) {
        nativeMuteAudio(mute);
    }

    private void addAudioParams(JSONObject json) {
        try {
            JSONObject ap = new JSONObject();
            ap.put("audio_engine", (item.config.isEnabled() ? CCLiveConstants.AUDIO_ENGINE.SYS : CCLiveConstants.AUDIO_ENGINE.CC).getValue());
            // Needs videoparam to be present. An audio_codec of 1 gives encoder type 2 and
            // anything else gives 5, so a PushUrlLiveTask, which sends 1, always gets 2.
            ap.put("audio_encoder_type", json.optJSONObject("videoparam").optInt("audio_codec") == 1? 2 : 5);
            // Audio starts muted in screen mode. Codes 302 and 401 in handleMessage later change
            // screen mode and mute together.
            ap.put("audio_mute", item.streamConfig.isScreenMode() ? 1 : 0);
            json.put("audioparam", ap);

            JSONObject up = new JSONObject();
            up.put("ccid", item.userInfo.ccid);
            up.put("uid", item.userInfo.uid);
            json.put("userinfo", up);

            JSONObject sp = new JSONObject();
            sp.put("avg_encode_time", 0);
            sp.put("max_encode_time", 0);
            sp.put("fps", 0);
            json.put("stream_stat", sp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(String liveInfo) {
        Logger.debug(tag, "onLiveCreateSuc " + liveInfo);
        try {
            // Accepted only while still in START_LIVE. Otherwise onError receives -4014, and since
            // onError dispatches only in START_LIVE, this path just logs.
            if (item.state != LiveItem.LiveState.START_LIVE) {
                onError(-4014);
                return;
            }
            // STREAMING is entered before startStream, so a negative start time can reach the
            // listener through onStreamError, which dispatches only in that state.
            changeState(LiveItem.LiveState.STREAMING);

            startParams = new JSONObject(liveInfo);
            // Runs before startEncoder, which reads its size, fps and bitrate from the item rather
            // than from startParams.
            applyVideoParams(startParams);
            addAudioParams(startParams);
            String rtmpUrl = init(startParams.toString());

            long[] values = startStream();
            // Converts the seconds and nanoseconds pair to milliseconds: {12, 500000000} gives
            // 12000 + 500 = 12500. A negative result is passed on as the error code.
            long ts = values[0] * 1000 + values[1] / (1000 * 1000);
            Logger.info(tag, "audioTimeArray:  tv_sec: " + values[0] + ", tv_nsec:" + values[1] + ", audioStartTime: " + ts);
            if (ts < 0) {
                onStreamError((int) ts);
                return;
            }
            startEncoder(ts);
            startCapture();
            startTime = System.currentTimeMillis();
            // Starts the once-a-second stream-info poll, handled as message 310.
            handler.sendEmptyMessageDelayed(310, 1000);
            StreamReporter.report(item.userInfo, rtmpUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyVideoParams(JSONObject jsonObject) {
        JSONObject p = jsonObject.optJSONObject("videoparam");
        int width = p.optInt("width");
        int height = p.optInt("height");
        int fps = p.optInt("fps");
        int vbr = p.optInt("vbr");
        boolean highQuality = p.optInt("encmode") == 3;
        item.setVideoParams(width, height, fps, vbr, highQuality);
    }

    private void startEncoder(long ts) {
        JSONObject p = startParams.optJSONObject("videoparam");
        boolean autoBr = p.optBoolean("adaptive_bitrate", false);
        bitrateController.configure(encoder, item.bitrate, autoBr);
        encoder.start(item.width, item.height, item.fps, item.bitrate, item.baseLayerOnly, ts, item.eglContext);
    }

    private void stopEncoder() {
        encoder.stop();
    }

    private void startCapture() {
        capture.startCapture();
    }

    private void stopCapture() {
        capture.stopCapture();
    }

    @Override
    public void onError(int error) {
        Logger.info(tag, "on live create fail " + error);
        // Only a failure while the task is still being created reaches the listener, as -4002 with
        // the error in arg1.
        if (item.state == LiveItem.LiveState.START_LIVE) {
            dispatchMessage(-4002, error, 0, null);
        }
    }

    @Override
    public void onTaskEvent(int ret, String report) {
        Logger.info(tag, "on live deleted");
        reportStat(report);
        item.stats.report();
        int dt = (int) (startTime > 0 ? System.currentTimeMillis() - startTime : 0);
        listener.onFinished(dt);
    }

    private void reportStat(String report) {
        int dt = (int) (startTime > 0 ? System.currentTimeMillis() - startTime : 0);
        // Added rather than assigned, so repeated stops on the same stats object sum their
        // durations.
        item.stats.localDuration += dt;
        JSONObject finalReport = null;
        try {
            if (report != null) {
                // If the report text fails to parse, finalReport stays null and the callback
                // receives null.
                finalReport = new JSONObject(report);
            } else {
                // Without a report, the three link fields are sent as JSON null, so the keys are
                // still present.
                finalReport = new JSONObject();
                finalReport.put("livetime", JSONObject.NULL);
                finalReport.put("uv", JSONObject.NULL);
                finalReport.put("valid", JSONObject.NULL);
            }
            finalReport.put("localduration", item.stats.localDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (stopCallback != null) {
            stopCallback.onStopped(finalReport);
        }
    }

    //////////////////vlink listener///////////////////////////////////////////////////////////////

    @Override
    public void onMessage(int msgCode, int arg1, int arg2, Object obj){
        listener.onMessage(msgCode, arg1, arg2, obj);
    }

    @Override
    public void postMsg(int what, int arg1, int arg2, String data) {
        if (what != 1007) {
            Logger.debug(tag, "post msg " + what + " " + arg1 + " " + arg2);
        }
        // Overrides NativeStream's no-op, so native stream messages are handled on this task's
        // looper.
        handler.obtainMessage(what, arg1, arg2, data).sendToTarget();
    }

    /////////////////// encoder listener ///////////////////////////////////////////////////////////

    @Override
    public void onEncodedData(byte[] data, int len, long tag, long ts) {
        addVideoFrame(data, len, tag, ts);
        flushUserFrames(tag, ts);
    }

    @Override
    public void onEncoderEvent(int what) {
        // Encoder events become messages with zero args, so codes without a case of their own go
        // through the default branch to the listener.
        handler.obtainMessage(what, 0 , 0, null).sendToTarget();
    }

    public void setEncodeMode(int mode) {
        encoder.queueFrame(mode);
    }

    /**
     * Transitions: START_LIVE to STOP_LIVE, STREAMING or STOP_STREAM; STOP_LIVE to START_LIVE or
     * RELEASE; STREAMING only to STOP_STREAM; STOP_STREAM to STOP_LIVE or START_LIVE. RELEASE, and
     * any state without a case, rejects all changes. The state is written before the listener is
     * told, so the listener sees the new state.
     */
    private boolean changeState(LiveItem.LiveState newState) {
        boolean success = false;
        switch (item.state) {
            case RELEASE:
                break;
            case START_LIVE:
                if (newState == LiveItem.LiveState.STOP_LIVE ||
                        newState == LiveItem.LiveState.STREAMING ||
                        newState == LiveItem.LiveState.STOP_STREAM) {
                    success = true;
                }
                break;
            case STOP_LIVE:
                if (newState == LiveItem.LiveState.START_LIVE ||
                        newState == LiveItem.LiveState.RELEASE) {
                    success = true;
                }
                break;
            case STREAMING:
                if (newState == LiveItem.LiveState.STOP_STREAM) {
                    success = true;
                }
                break;
            case STOP_STREAM:
                if (newState == LiveItem.LiveState.STOP_LIVE ||
                        newState == LiveItem.LiveState.START_LIVE) {
                    success = true;
                }
                break;
        }
        if (success) {
            Logger.info(tag, "change stat from " + item.state + " to " + newState);
            item.state = newState;
            listener.onStateChanged(newState);
        } else {
            Logger.warn(tag, "can not change stat from " + item.state + " to " + newState);
        }
        return success;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1007 && msg.what != 310) {
            Logger.debug(tag, "handle msg " + msg.what + " " + msg.arg1 + " " + msg.arg2);
        }
        switch (msg.what) {
            // Each case casts obj to the type its action needs, String or Boolean, so whoever
            // posts a code must send that type.
            case 303:
                sendUserData(msg.arg1, (String) msg.obj);
                break;
            case 304:
                queueUserFrame((String) msg.obj);
                break;
            case 305:
                setGcMode((Boolean) msg.obj, msg.arg1);
                break;
            case 306:
                setNsMode((Boolean) msg.obj, msg.arg1);
                break;
            case 307:
                enableBackgroundMusic((Boolean) msg.obj);
                break;
            case 308:
                setAudioConnectMicMode((Boolean) msg.obj);
                break;
            case 309:
                setEchoCancelEnable((Boolean) msg.obj);
                break;
            case 302:
            // Both codes set screen mode and mute audio to the same flag.
            case 401:
                item.streamConfig.setScreenMode((Boolean) msg.obj);
                muteAudio((Boolean) msg.obj);
                break;
            case 310:
                // Once the state leaves STREAMING the message is not re-sent, so polling stops for
                // good.
                if (item.state == LiveItem.LiveState.STREAMING) {
                    int[] values = getStreamInfo();
                    item.stats.width = values[0];
                    item.stats.height = values[1];
                    bitrateController.onBufferLevel(values[1]);
                    handler.sendEmptyMessageDelayed(310, 1000);
                }
                break;
            default:
                // Every other code, including the -4002 errors from onError, goes to the listener
                // unchanged.
                dispatchMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                break;
        }
        return false;
    }

    @Override
    public void onStreamStat(int fps, int bufferTime, int bandwidth) {
        updateStreamStat(fps, bufferTime, bandwidth);
    }

    private void dispatchMessage(int msgCode, final int arg1, final int arg2, final Object obj) {
        listener.onMessage(msgCode, arg1, arg2, obj);
    }

    private void onStreamError(int retcode) {
        Logger.info(tag, "stream error " + retcode + " " + item.state);
        if (item.state == LiveItem.LiveState.STREAMING) {
            dispatchMessage(retcode, 0, 0, null);
        }
    }

    public void sendUserData(int flag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            // an empty message is only sent for flag 30, with a placeholder text
            if (flag == 30) {
                msg = String.format(Locale.US, "this is msg %d", flag);
            } else {
                return;
            }
        }

        String codedMsg = RtmpUtils.encode(msg);
        byte[] fbBytes = codedMsg.getBytes();

        // User data is sent only while STREAMING. In any other state it is logged and dropped.
        if (item == null || item.state != LiveItem.LiveState.STREAMING) {
            Logger.info(tag, "[ud] add user data error " + ((fbBytes != null) ? fbBytes.toString() : "null"));
            return;
        }

        // Layout: 4 header bytes, one byte with the low 8 bits of flag, then the encoded message.
        // A 3-byte message gives an 8-byte buffer, and flag 0x1FF is stored as 0xFF.
        byte[] final_buffer = new byte[5 + fbBytes.length];
        System.arraycopy(FrameHeader.HEADER, 0, final_buffer, 0, 4);
        byte[] fbType = new byte[1];
        fbType[0] = (byte) (flag & 0xFF);
        System.arraycopy(fbType, 0, final_buffer, 4, 1);
        System.arraycopy(fbBytes, 0, final_buffer, 5, fbBytes.length);
        long baseTime = encoder.getRecordStartTime();
        // A zero record start is treated as not started. Without this check, the stamp below would
        // be the raw wall-clock time.
        if (baseTime == 0) {
            Logger.info(tag, "[ud] add user data error " + (fbBytes != null ? fbBytes.toString() : "null") + " for error startT");
            return;
        }
        // The timestamp is milliseconds since the encoder's record start, the same base used for
        // flushed user frames.
        long timetaken = System.currentTimeMillis() - baseTime;
        Logger.info(tag, "[ud] java add user data " + timetaken);
        addUserData(final_buffer, final_buffer.length, timetaken);
    }

    public void destroy() {
        Logger.info(tag, "destroy");
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        pendingUserFrames.clear();
        // Queued messages, including the pending poll, are removed before destroyNative, so none
        // of them calls into the destroyed native stream.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        destroyNative();
    }

    @Override
    public String toString() {
        return tag;
    }
}
