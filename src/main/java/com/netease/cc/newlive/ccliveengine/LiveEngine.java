/*
 * Runs a live-streaming engine as a Handler on a caller-supplied work thread, where public
 * requests arrive as numbered messages. handleMessage first offers every message to the current
 * task, capture, cover helper and renderer, and then acts on its own codes. Message 101 builds the
 * shared components and starts capture. Start, stop and restart requests drive one running
 * LiveTask plus at most one pending task, which starts only after the running one reports that it
 * has finished. Codes passed to onMessage are split into listener events, posted on the main
 * thread, and errors, which PushUrlRetryManager turns into a restart or a stop. release defers
 * full teardown until any running task has ended.
 */
package com.netease.cc.newlive.ccliveengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.EventListener;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.LiveConfig2;
import com.netease.cc.newlive.NativeLibLoader;
import com.netease.cc.newlive.PushMarker;
import com.netease.cc.newlive.RangeChecks;
import com.netease.cc.newlive.SavePictureTask;
import com.netease.cc.newlive.capture.CaptureFactory;
import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.cover.CoverHelper;
import com.netease.cc.newlive.cover.CoverRequest;
import com.netease.cc.newlive.cover.CoverRequestQueue;
import com.netease.cc.newlive.render.RenderRectMgr;
import com.netease.cc.newlive.renderer.RenderFactory;
import com.netease.cc.newlive.renderer.Renderer;
import com.netease.cc.newlive.speedTest.SpeedTestController;
import com.netease.cc.newlive.stream.LiveTask;
import com.netease.cc.newlive.stream.LiveTaskFactory;
import com.netease.cc.newlive.stream.NativeVLink;
import com.netease.cc.newlive.utils.ConfigUtils;
import com.netease.cc.newlive.utils.DebugConfig;
import com.netease.cc.newlive.utils.HttpUtils;
import com.netease.cc.newlive.utils.Logger;
import com.netease.cc.newlive.utils.NativeUtil;
import com.netease.cc.newlive.utils.StreamReporter;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveEngine extends Handler implements ICapture.CaptureCallback, InnerCCEngineListener, LiveTask.LiveTaskListener {

    /**
     * Looper thread this handler runs on; onMessage compares the calling thread against it, and
     * cleanUp quits it last.
     */
    private HandlerThread workThread;
    private EventListener eventListener = null;

    /**
     * State shared with tasks, capture, renderer and cover helper: configs, stream state, sizes
     * and stats. cleanUp sets it to null, after which handleMessage drops every message.
     */
    private LiveItem item = null;

    /**
     * Created in initEngine on the main looper; every listener callback is posted through it.
     */
    private Handler mainHandler = null;
    /**
     * Screen-bright wake lock acquired with no timeout in initEngine and held until cleanUp.
     */
    private PowerManager.WakeLock wakeLock;

    private ICapture capture = null;
    private Renderer auxController = null;
    /**
     * A single queue shared by the cover helper, pushSnapshot and getEncoder; cleanUp closes it.
     */
    private CoverRequestQueue videoPipeline = null;
    private CoverHelper eventDispatcher = null;
    private NativeVLink nativeLink;
    private SpeedTestController speedTester;

    private RenderRectMgr renderRectMgr = null;
    /**
     * Running task; it is replaced only in onFinished, which destroys it and then starts nextTask
     * if one is waiting.
     */
    private LiveTask currentTask;
    /**
     * Pending task created by startLive or restartLive while a task is running; it is never
     * started until the running task finishes, and any older pending task is destroyed before it
     * is replaced.
     */
    private LiveTask nextTask;

    private PushUrlRetryManager retryManager;
    /** Last mute request (302); a stream started later starts with it. */
    private Boolean audioMuted = null;

    /**
     * GLSurfaceView is a SurfaceView, so both surface constructors reach the same initCapture
     * overload.
     */
    public LiveEngine(Context context, HandlerThread workThread, GLSurfaceView surface) {
        this(context, workThread);
        initCapture(surface);
    }

    public LiveEngine(Context context, HandlerThread workThread, SurfaceView surface) {
        this(context, workThread);
        initCapture(surface);
    }

    /**
     * Without a surface, capture, the render rect manager and the renderer stay null, and
     * handleMessage skips null components when forwarding.
     */
    public LiveEngine(Context context, HandlerThread workThread) {
        // 将线程传入，创建Handler时使用这个线程创建
        super(workThread.getLooper());
        this.workThread = workThread;
        this.item = new LiveItem();

        item.context = context;
    }

    public Context getContext() {
        return item.context;
    }

    @SuppressLint({"InvalidWakeLockTag", "WakelockTimeout"})
    private void initEngine(LiveConfig config) {
        mainHandler = new Handler(Looper.getMainLooper());

        PowerManager pm = (PowerManager) item.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "MLIVECC");
        // No timeout is passed, so the lock stays held until releaseWakeLock runs in cleanUp.
        wakeLock.acquire();

        item.config = config;

        // Native libraries load here and are unloaded in cleanUp.
        NativeLibLoader.load(item.context);
        HttpUtils.Init();
        Logger.setLogToFile(ConfigUtils.getInt(item.context, "log_2_file") == 1);
        ConfigUtils.init(item.context);

        videoPipeline = new CoverRequestQueue();
        // The cover helper gets this engine, the shared item and the same queue that pushSnapshot
        // feeds.
        eventDispatcher = new CoverHelper(this, item, videoPipeline);
        nativeLink = new NativeVLink(item.context);
        speedTester = new SpeedTestController();
        retryManager = new PushUrlRetryManager();
        capture.start();
    }

    public void resume() {
        Logger.info("CCVideo_EMGINE", "onResume");
        capture.resume();
    }

    /**
     * Stops the stream without retry but keeps the engine initialised; resume restarts capture
     * only and does not start a stream.
     */
    public void pause() {
        Logger.info("CCVideo_EMGINE", "do stop live for pause");
        capture.pause();
        stopStream(false);
    }

    public void setLiveTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            item.userInfo.title = title;
            nativeLink.setLiveTitle(title);
        }
    }

    /**
     * Storing the same timestamp and session again is a no-op; a change made while streaming
     * restarts the stream so that the new task is built with the new values.
     */
    public void setLiveSession(long timestamp, String session) {
        if (item.streamConfig.getTimestamp() == timestamp && TextUtils.equals(item.streamConfig.getSessionId(), session)) {
            return;
        }

        item.streamConfig.setTimestamp(timestamp);
        item.streamConfig.setSessionId(session);
        if (item.state == LiveItem.LiveState.STREAMING) {
            this.restartLive();
        }
    }

    public void setExtraInfo(JSONObject extraInfo) {
        item.userInfo.setExtra(extraInfo);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public void requestVideoLink() {
        nativeLink.accessVideoLink();
    }

    public void leaveVideoLink() {
        Logger.info("CCVideo_EMGINE", "exit video link");
        nativeLink.exitVideoLink();
    }

    /**
     * Handles message 104. The new config is copied into the shared stream config, the last 302
     * value is applied, and the retry manager picks the push URL from the candidate list. With no
     * running task, a task starts at once. Otherwise the new task waits as nextTask while the
     * running one is stopped without retry, and onFinished starts it.
     */
    public void startLive(LiveConfig2 config) {
        item.stats.localDuration = 0;
        item.streamConfig.copyFrom(config);
        // Null means message 302 never arrived, so the copied config is left unchanged.
        if (audioMuted != null) {
            item.streamConfig.setScreenMode(audioMuted);
        }
        retryManager.tryCandidatePushUrls(item.streamConfig);

        Logger.info("CCVideo_EMGINE", "[flag] start live " + item.streamConfig.toString());

        // The encoder is reset before the task is created, on both the immediate and the deferred
        // start path.
        com.netease.cc.newlive.encoder.VideoEncoder.reset();
        if (currentTask == null) {
            currentTask = LiveTaskFactory.createLiveTask(item, capture, nativeLink, this);
            currentTask.start();

        } else {
            destroyNextTask();
            nextTask = LiveTaskFactory.createLiveTask(item, capture, nativeLink, this);
            stopStream(false);
        }
    }

    /**
     * doRetry is passed through to the task; with no task, only a log line results.
     */
    private void stopStream(boolean doRetry) {
        if (currentTask != null) {
            currentTask.stop(doRetry, null);
        } else {
            Logger.info(" cur live task null");
        }
    }

    /**
     * Ignored once live is stopped or released. Any pending task is dropped first, so nothing
     * starts after the stop.
     */
    public void stopLive() {
        Logger.info("CCVideo_EMGINE", "stopLive");
        if (item.state == LiveItem.LiveState.STOP_LIVE || item.state == LiveItem.LiveState.RELEASE) {
            Logger.error("CCVideo_EMGINE", "stopLive error for invalid state " + item.state);
            return;
        }

        destroyNextTask();

        // With no task, or with the stream already stopped, there is no task report to wait for,
        // so event 1011 goes out at once with null livetime, uv and valid plus the local duration.
        if (currentTask == null || item.state == LiveItem.LiveState.STOP_STREAM) {
            JSONObject data = new JSONObject();
            try {
                data.put("livetime", JSONObject.NULL);
                data.put("uv", JSONObject.NULL);
                data.put("valid", JSONObject.NULL);
                data.put("localduration", item.stats.localDuration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postEvent(eventListener, 1011, 0, 0, data);
        }

        if (currentTask == null)
            return;

        // With a running task, 1011 is posted from the stop callback and carries the task's own
        // report object.
        currentTask.stop(true, new LiveTask.StopCallback() {
            @Override
            public void onStopped(final JSONObject reportObj) {
                postEvent(eventListener, 1011, 0, 0, reportObj);
            }
        });
        currentTask.stopLive();
    }

    public boolean isStreaming() {
        return item.state == LiveItem.LiveState.STREAMING;
    }

    public void setCaptureArea(Rect rect) {
        if (capture != null){
            capture.setCaptureArea(rect);
        }
    }

    public void setDevMode(boolean isDevMode) {
        Logger.debug("CCVideo_EMGINE", "set dev mode " + isDevMode);
        NativeUtil.setDevMode(isDevMode);
        DebugConfig.setDevMode(isDevMode, item.context);
    }

    public void setLogEnabled(boolean logEnabled) {
        Logger.setLogEnabled(logEnabled);
    }

    public void startSpeedTest(int speedTestType) {
        item.userInfo.speedTestType = speedTestType;
        speedTester.start(item, eventListener);
    }

    public void onSettingChanged(PushMarker setting) {

    }

    /**
     * The orientation is stored in the shared stream config before capture is notified.
     */
    public void setOrientation(int orientation) {
        Logger.info("setLiveOrientation " + orientation);
        item.streamConfig.setOrientation(orientation);
        capture.onOrientationChanged();
    }

    public int getVideoWidth() {
        return item.stats.width;
    }

    public int getVideoHeight() {
        return item.stats.height;
    }

    /**
     * Saves through the shared pipeline as a queued request. Both camera modes mirror by scaling
     * both axes by -1; CAMERA_LIVE_2nd uses rotation 0 and every other mode uses 180. For example,
     * CAMERA_LIVE gives rotation 180 with scale (-1, -1), and a non-camera mode gives rotation 180
     * with scale (1, 1).
     */
    public void pushSnapshot(File file, Bitmap bmp, short rotation, SavePictureTask.SaveCallback callback) {
        SavePictureTask task = new SavePictureTask(file, 0, callback);
        boolean isMirror = item.config.getCaptureMode() == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE ||
                item.config.getCaptureMode() == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE_2nd;
        task.setRotation(item.config.getCaptureMode() == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE_2nd ? 0 : 180);
        task.setScaleX(isMirror ? -1.0f : 1.0f);
        task.setScaleY(isMirror ? -1.0f : 1.0f);
        task.setOverlay(bmp, rotation);

        CoverRequest request = new CoverRequest.Builder()
                .setTask(task)
                .build();
        videoPipeline.add(request);
    }

    /**
     * The logo goes to the top overlay and the watermark to the bottom one; x, y and rotation pass
     * through unchanged, and rotation is logged as align.
     */
    public void setLogo(Bitmap logoBitmap, int x, int y, int rotation) {
        Logger.info("CCVideo_EMGINE", "set draw logo: bmp(" + (logoBitmap == null ? "null" : logoBitmap.hashCode()) +
                ") x(" + x + ") y(" + y + ") align(" + rotation + ")");
        renderRectMgr.setTopOverlay(logoBitmap, x, y, rotation);
    }

    public void setWaterMark(Bitmap watermarkBitmap, int x, int y, int rotation) {
        Logger.info("CCVideo_EMGINE", "set water mark: bmp(" + (watermarkBitmap == null ? "null" : watermarkBitmap.hashCode()) +
                ") x(" + x + ") y(" + y + ") align(" + rotation + ")");
        renderRectMgr.setBottomOverlay(watermarkBitmap, x, y, rotation);
    }

    /**
     * Fills the caller's rect in place with (0, 0, captureWidth, captureHeight); a null rect is
     * ignored.
     */
    public void getCaptureRect(Rect rect) {
        if (rect == null)
            return;
        rect.left = 0;
        rect.top = 0;
        rect.right = item.captureWidth;
        rect.bottom = item.captureHeight;
    }

    /**
     * @return actual stream width
     */
    public int getStreamWidth() {
        return item.streamWidth;
    }

    public int getStreamHeight() {
        return item.streamHeight;
    }

    public int getStreamFps() {
        return item.fps;
    }

    public int getStreamVbr() {
        return item.bitrate;
    }

    /**
     * The same maxRetries value goes to both the stream config and the native link flag.
     */
    public void setMultiLive(int maxRetries) {
        item.streamConfig.setMaxRetries(maxRetries);
        nativeLink.setMultLiveFlag(maxRetries);
    }

    /**
     * Non-positive values, and calls with no running task, do nothing. Otherwise the value reaches
     * the task through setGameType, and message 705 is queued; the switch in handleMessage has no
     * case for 705, so only the forwarded components see it.
     */
    public void setBufferTime(int bufferTimeMs) {
        if (bufferTimeMs <= 0)
            return;
        if (currentTask != null) {
            currentTask.setGameType(bufferTimeMs);

            Message msg = obtainMessage(705);
            msg.sendToTarget();
        }
    }

    /**
     * The render rect manager is created first because capture and the renderer share it, and
     * setLogo and setWaterMark later write into it.
     */
    private void initCapture(SurfaceView surface) {
        this.renderRectMgr = new RenderRectMgr();
        this.capture = CaptureFactory.createCapture(surface, item, this, renderRectMgr, this);
        this.auxController = RenderFactory.createRenderer(this, renderRectMgr, item);
    }

    @Override
    public String getFilesDirPath() {
        if (this.item.context != null) {
            return this.item.context.getFilesDir().getAbsolutePath();
        }
        // An empty path is returned once there is no context, for example after cleanUp.
        return "";
    }

    @Override
    public CoverRequestQueue getEncoder() {
        return videoPipeline;
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the engine is released, or after cleanUp has set item to null, every message is
        // dropped, including messages still queued when the thread quits.
        if (item == null || item.state == LiveItem.LiveState.RELEASE) {
            Logger.info("Error invalid msg for release, msg:" + msg.what);
            return;
        }

        // Components see each message before the engine's own switch, so they also receive codes
        // the switch handles, such as 150 before release runs.
        if (currentTask != null) {
            currentTask.handleMessage(msg);
        }
        if (capture != null) {
            capture.handleMessage(msg);
        }
        if (eventDispatcher != null) {
            eventDispatcher.handleMessage(msg);
        }
        if (auxController != null) {
            auxController.handleMessage(msg);
        }

        int what = msg.what;
        if (what == 150) {
            release();
        } else if (what == 101) {
            // Message 101 carries either a LiveConfig or an Object array of capture mode and URL
            // type, which is built into a LiveConfig.
            if (msg.obj instanceof LiveConfig) {
                initEngine((LiveConfig)msg.obj);

            } else {
                Object obj[] = (Object[]) msg.obj;
                initEngine(new LiveConfig.Builder()
                        .setCaptureMode((CCLiveConstants.CAPTURE_MODE) obj[0])
                        .setUrlType((CCLiveConstants.URL_TYPE) obj[1])
                        .build());
            }
        } else if (what == 102) {
            resume();
        } else if (what == 103) {
            pause();
        } else if (what == 104) {
            startLive((LiveConfig2) msg.obj);
        } else if (what == 302) {
            // Only stored here; the next startLive applies it.
            audioMuted = (Boolean) msg.obj;
        } else if (what == 105) {
            stopLive();
        } else if (what == 112) {
            restartLive();
        } else if (what == 107) {
            setLogEnabled((Boolean) msg.obj);
        } else if (what == 108) {
            setDevMode((Boolean) msg.obj);
        } else if (what == 106) {
            setOrientation(msg.arg1);
        } else if (what == 109) {
            setEventListener((EventListener) msg.obj);
        } else if (what == 110) {
            onSettingChanged((PushMarker) msg.obj);
        } else if (what == 111) {
            setLiveTitle((String) msg.obj);
        } else if (what == 114) {
            startSpeedTest(msg.arg1);
        } else if (what == 142) {
            Object[] os = (Object[]) msg.obj;
            // Expects a boxed Long at index 0 and a String at index 1.
            setLiveSession((long)os[0], (String) os[1]);
        } else if (what == 147) {
            setBufferTime(msg.arg1);
        } else if (what == 141) {
            setMultiLive(msg.arg1);
        } else if (what == 148) {
            Object[] os = (Object[]) msg.obj;
            // The array layout is type, arg1, arg2, ext, matching what onCaptureFail builds.
            onMessage((int) os[0], (int) os[1], (int) os[2], os[3]);
        } else if (what == 117) {
            requestVideoLink();
        } else if (what == 118) {
            leaveVideoLink();
        } else if (what == 128) {
            Object[] os = (Object[]) msg.obj;
            // The array layout is file, bitmap, boxed Short rotation, callback.
            pushSnapshot((File) os[0], (Bitmap) os[1], (short) os[2], (SavePictureTask.SaveCallback) os[3]);
        } else if (what == 129) {
            setExtraInfo((JSONObject) msg.obj);
        } else if (what == 121){
            Object[] os = (Object[]) msg.obj;
            if (os != null){
                // arg1 and arg2 carry x and y, and the array holds the bitmap and a boxed
                // rotation; a null array is ignored. Message 122 below uses the same layout for
                // the logo.
                setWaterMark((Bitmap)os[0], msg.arg1, msg.arg2, ((Integer)os[1]).intValue());
            }
        } else if (what == 122){
            Object[] os = (Object[]) msg.obj;
            if (os != null){
                setLogo((Bitmap)os[0], msg.arg1, msg.arg2, ((Integer)os[1]).intValue());
            }
        }
    }

    @Override
    public void onBitrateChange(int rate) {
        // Forwarded to the running task through setEncodeMode; with no task, the rate is dropped.
        if (currentTask != null) {
            currentTask.setEncodeMode(rate);
        }
    }

    /**
     * The listener gets every code. All codes except 1007 are also reported as JSON with ccid and
     * a code/arg1/arg2 string, and logged.
     */
    public void dispatchLiveEvent(final int event, final int arg1, final int arg2, Object data) {
        if (eventListener != null) {
            postEvent(eventListener, event, arg1, arg2, data);
        }

        if (event != 1007) {
            try {
                JSONObject o = new JSONObject();
                o.put("ccid", item.userInfo.ccid);
                o.put("type", "[new_cc_live]");
                o.put("event", "LiveEvent code=" + event + " arg1=" + arg1 + " arg2=" + arg2);
                StreamReporter.report(o.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }


            Logger.info("CCVideo_EMGINE", "LiveEvent code-" + event + " arg1-" + arg1 + " arg2-" + arg2);
        }
    }

    public int[] getCaptureSize() {
        if (capture != null) {
            return capture.getCaptureSize();
        }
        return null;
    }

    @Override
    public void onLiveMessage(int code, Object ext) {
        dispatchLiveEvent(code, 0, 0, ext);
    }

    /**
     * Works only while streaming: the running task is stopped without retry, and any pending task
     * is replaced by a new one built from the current item, which onFinished starts. Returns true
     * on that path; any other state returns false and changes nothing.
     */
    public boolean restartLive() {
        Logger.info("do restart cur-" + currentTask + " next-" + nextTask);

        boolean ret = false;
        if (item.state == LiveItem.LiveState.STREAMING) {
            currentTask.stop(false, null);

            destroyNextTask();

            nextTask = LiveTaskFactory.createLiveTask(item, capture, nativeLink, this);
            Logger.info("do restart suc");
            ret = true;

        } else {
            Logger.info("do restart fail stat error: " + item.state);

        }
        return ret;
    }

    /**
     * Ignored in STOP_LIVE. On the retry path the listener hears the error only if restartLive
     * refuses because the state is not STREAMING. Without a retry, the stream stops and the
     * listener is always told, with an empty string in place of ext. For example, -4011 while
     * streaming restarts the stream and posts nothing.
     */
    private void handleLiveFail(int code, int arg1, int arg2, Object ext) {
        if (item.state == LiveItem.LiveState.STOP_LIVE) {
            Logger.info("onLiveFail(" + code + " " + arg1 + ") ignore for stop state " + item.state);
            return;
        }

        boolean will_retry = retryManager.shouldRetry(code, item);

        boolean needNotify = true;
        if (will_retry) {
            needNotify = !restartLive();
        } else {
            stopStream(true);
        }

        // notify
        if (needNotify && eventListener != null) {
            postEvent(eventListener, code, arg1, arg2, "");
        }
    }

    @Override
    public void onStateChanged(LiveItem.LiveState currentstat) {
        switch (currentstat) {
            case STREAMING:
                if (item.config.getUrlType() == CCLiveConstants.URL_TYPE.CC){
                    eventDispatcher.setRunning(true);
                }
                break;
            case STOP_STREAM:
                if (item.config.getUrlType() == CCLiveConstants.URL_TYPE.CC){
                    eventDispatcher.setRunning(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinished(int source) {
        Logger.info("CCVideo_EMGINE", "on live end " + currentTask + " next " + nextTask);

        currentTask.destroy();
        currentTask = null;

        // notify task state
        onMessage(1010, source, 0, null);

        if (this.nextTask != null) {
            currentTask = nextTask;
            nextTask = null;
            currentTask.start();
        }

        // release marked the engine RELEASE while a task was still running and skipped cleanUp;
        // the deferred cleanup happens here.
        if (item.state == LiveItem.LiveState.RELEASE) {
            Logger.info("clean on live end");
            cleanUp();
        }
    }

    /**
     * A wrong thread is only logged, not rejected. Codes outside both ranges are dropped. Events
     * (1001..1099) go to the listener and error codes (-4899..-4001) go to retry handling. Every
     * accepted code is reported.
     */
    @Override
    public void onMessage(int type, int arg1, int arg2, Object ext) {
        long tid = android.os.Process.myTid();
        if (tid != workThread.getThreadId()) {
            Logger.info("CCVideo_EMGINE", "[error] invalid thread " + type);
        }

        // send out livemessage
        boolean filter = RangeChecks.isCcEngineCode(type);
        boolean needdispatch = RangeChecks.isSysEngineCode(type);
        if (!filter && !needdispatch) {
            return;
        }

        // 1007 not print
        if (type != 1007) {
            Logger.info("CCVideo_EMGINE", String.format(Locale.US, "onLiveEvent(%d-%d)", type, arg1));
        }

        if (needdispatch) {
            // Event 1003 resets the retry count and adds the current push URL to the shared list
            // that tryCandidatePushUrls searches first.
            if (type == 1003) {
                retryManager.initRetry(item);
            }
            // notify the listener
            postEvent(eventListener, type, arg1, arg2, ext);
        } else {
            // 发生错误时，按重试规则重启推流或停止推流
            handleLiveFail(type, arg1, arg2, ext);
        }

        // Reported for events and errors alike, after they have been handled.
        StreamReporter.reportEvent(item.userInfo, type, arg1, arg2);
    }

    @Override
    public void onCaptureFail(int error) {
        // Queued as message 148 so that the failure is handled through onMessage on the handler's
        // thread; the error code becomes the type, with zero args and no ext.
        Object[] os = new Object[]{error, 0, 0, null};
        obtainMessage(148, os).sendToTarget();
    }

    /**
     * The parameter shadows the field, so the runnable uses the listener passed at post time, and
     * a later setEventListener does not redirect events already queued. A null listener is checked
     * when the runnable runs.
     */
    private void postEvent(final EventListener eventListener, final int code, final int arg1, final int arg2, final Object ext) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener == null)
                    return;
                eventListener.onEvent(code, arg1, arg2, ext);
            }
        });
    }

    /**
     * Releases only if the lock is held, then clears the field, so a second call does nothing.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    /**
     * Destroys a pending task, which has never been started.
     */
    private void destroyNextTask() {
        Logger.debug("CCVideo_EMGINE", "destroy next task, cur-" + currentTask + " next-" + nextTask);
        if (nextTask != null) {
            nextTask.destroy();
            nextTask = null;
        }
    }

    /**
     * Handles message 150 and returns at once if already released. A starting or streaming engine
     * is stopped first. RELEASE is set before the cleanup decision so that onFinished and
     * handleMessage see it. cleanUp runs now only when no task is running; otherwise onFinished
     * runs it.
     */
    public void release() {
        Logger.info("CCVideo_EMGINE", "release start");

        if (item.state == LiveItem.LiveState.RELEASE) {
            return;
        }

        if (item.state == LiveItem.LiveState.START_LIVE || item.state == LiveItem.LiveState.STREAMING) {
            destroyNextTask();
            stopLive();
        }

        item.state = LiveItem.LiveState.RELEASE;

        if (currentTask == null) {
            Logger.info("clean on release");
            cleanUp();
        }
        Logger.info("CCVideo_EMGINE", "release end");
    }

    private void cleanUp() {
        long tick = System.currentTimeMillis();

        Logger.info("CCVideo_EMGINE", "clean start");

        // 1. release capture
        if (capture != null) {
            capture.release();
            capture = null;
        }

        // 2. clean aux controller
        if (auxController != null) {
            auxController.release();
            auxController = null;
        }

        // 3. closequeue
        if (videoPipeline != null) {
            videoPipeline.close();
            videoPipeline = null;
        }

        // 4. cover helper
        if (eventDispatcher != null) {
            eventDispatcher.release();
            eventDispatcher = null;
        }

        // 5. stop speed test
        if (speedTester != null) {
            speedTester.stop();
            speedTester = null;
        }

        // 6. native video link
        if (nativeLink != null) {
            nativeLink.destroy();
            nativeLink = null;
        }

        // 7. release main handle
        if (mainHandler != null) {
            // Runnables already posted to the main looper are not removed by dropping this
            // reference.
            mainHandler = null;
        }

        // 8. unload native lib
        NativeLibLoader.unload();
        HttpUtils.Release();

        // 9. cpu wake lock
        releaseWakeLock();

        // 10. release global data
        if (item != null) {
            item.streamConfig = null;
            item.context = null;
            // From here on, handleMessage drops every message.
            item = null;
        }

        // 11. release main listener
        eventListener = null;

        // 12. at last quit handle thread
        Logger.info("CCVideo_EMGINE", "before quit");
        if (workThread != null) {
            // quitSafely still delivers messages that are already due, and handleMessage discards
            // them because item is now null.
            workThread.quitSafely();
            workThread = null;
        }
        Logger.info("CCVideo_EMGINE", "clean end " + (System.currentTimeMillis() - tick));
    }
}
