/*
 * Runs a live-streaming session on one Handler thread: public calls and callbacks become numbered
 * messages that handleMessage dispatches to the capture source (camera preview or screen
 * recorder), the encoders and the CameraRecorder that uploads the stream. startLive moves the live
 * item to START_LIVE and starts the recorder. The recorder's onLiveCreated callback posts 131, so
 * doStartStream attaches a capture source to an encoder. Encoded frames return through onFrameNew
 * to the recorder along with queued user frames. Recorder events pass through onEvent, which
 * tracks stream readiness and retries candidate push urls. init (message 101) must run first, and
 * release frees everything.
 */
package com.netease.cc.mlive.ccliveengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cc.mlive.CCLiveConstants;
import com.netease.cc.mlive.LiveConfig;
import com.netease.cc.mlive.LiveEventListener;
import com.netease.cc.mlive.MLiveCCPublishStreamStateListener;
import com.netease.cc.mlive.RenderRect;
import com.netease.cc.mlive.camera.CameraMode;
import com.netease.cc.mlive.camera.CameraPreviewMgr;
import com.netease.cc.mlive.cover.CoverHelper;
import com.netease.cc.mlive.encoder.EncoderMgr;
import com.netease.cc.mlive.encoder.TextureEncoderListener;
import com.netease.cc.mlive.model.BitrateConfig;
import com.netease.cc.mlive.model.UserFramePacket;
import com.netease.cc.mlive.opengl.TextureRotationUtil;
import com.netease.cc.mlive.render.RenderRectMgr;
import com.netease.cc.mlive.screenrecorder.ScreenRecorderMgr;
import com.netease.cc.mlive.screenrecorder.VideoHardEncoder;
import com.netease.cc.mlive.stream.CameraRecorder;
import com.netease.cc.mlive.stream.CameraRecorderCallback;
import com.netease.cc.mlive.utils.CCLiveSDkUtils;
import com.netease.cc.mlive.utils.CCLiveUtils;
import com.netease.cc.mlive.utils.Constants;
import com.netease.cc.mlive.utils.GameSdkLog;
import com.netease.cc.mlive.utils.HttpRequestMgr;
import com.netease.cc.mlive.utils.LogUtil;
import com.netease.cc.mlive.utils.SwitcherConfig;
import com.netease.cc.mlive.utils.UserConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class CCLiveEngineImp extends Handler implements CCLiveEngineInterface, InnerCCEngineListener,TextureEncoderListener, CameraRecorderCallback {

    /**
     * Set false by onPause and true by onResume, so it reflects which of the two ran last.
     */
    private boolean                  bInForeground     = true;

    private static final String 	LOG_TAG 					= "CCVideo_EMGINE";

	/**
	 * Static copy of the context from the most recently constructed engine, returned by getContext
	 * and cleared by release; a later instance overwrites it.
	 */
	private static Context 			sContext                     = null;

    /**
     * Receives encoded frames, user frames and every stream setting; created in init and released
     * in release, and most public calls dereference it without a null check.
     */
    private CameraRecorder              recorder                    = null;
    private EncoderMgr              mEncoderMgr                = null;
    /**
     * Alternative encoder for screen capture, created only for CPU models listed by the switcher
     * config; see setScreenRecorderFrameListener.
     */
    private VideoHardEncoder       mVideoHardEncoder        = null;
    private CameraPreviewMgr       mPreviewMgr                = null;
    private ScreenRecorderMgr    mScreenRecorderMgr       = null;

    private CoverHelper mCoverHelper;

	private Context                 mContext                    = null;
    private LiveEventListener       mLiveCCListener             = null;

    /**
     * Stream-ready flag, normally written on the handler thread through message 130 (true on event
     * 1003, false on 1016); checkDropFrame only drops frames while it is true.
     */
    private boolean                   mIsStream                    = false;

    /**
     * Shared session state (capture mode, url type, live state, config, negotiated video size)
     * handed to the preview manager; null after release.
     */
    private LiveItem                mLiveItem                    = null;

	private RenderRect                mRtmpBridgeRenderRect 		= null;
    private RenderRectMgr          mRenderRectMgr                 = null;

    private  EGLContext            mSharedContext                = null;

	/**
	 * User frames queued by sendUserFrame and flushed on the next encoded frame; Vector makes the
	 * individual add and clear calls synchronized.
	 */
	private Vector<UserFramePacket> userFramePackets = new Vector<UserFramePacket>();

	/**
	 * Push urls that reached event 1002, most recent last, with no duplicates. Being static, the
	 * list survives release and is shared by every engine instance in the process.
	 */
	private static List<String> availablePushUrls = new ArrayList<String>();

    /**
     * Only stores the context and creates an empty LiveItem; capture, encoder and recorder objects
     * are built later by init through message 101.
     */
    public CCLiveEngineImp(Context context, Looper looper) {
        super(looper);
		sContext = context;
		mContext = context;
        if (mLiveItem == null) {
            mLiveItem = new LiveItem();
        }
    }

	/**
	 * The camera preview manager exists only when a surface is given; without one, camera mode
	 * fails checkLiveState with -1.
	 */
	public CCLiveEngineImp(Context context, Looper looper, GLSurfaceView surfaceView) {
		this(context, looper);

		if(surfaceView != null) {
			initCameraPreview(surfaceView);
		}
	}

    /**
     * Every message is first offered to the preview manager and the cover helper, so codes with no
     * case below (such as 705 from resetGameType) still reach them; the switch then runs engine
     * actions on this Handler's looper.
     */
    @Override
    public void handleMessage(Message msg) {

        if(mPreviewMgr != null) {
            mPreviewMgr.handleMessage(msg);
        }

        if(mCoverHelper != null) {
            mCoverHelper.handleMessage(msg);
        }

        switch (msg.what) {
            case 101:
                // obj is an Object[] holding the capture mode first, then the url type.
                if (msg.obj != null) {
                    Object[] modes = (Object[])msg.obj;
                    init((CCLiveConstants.CAPTURE_MODE)modes[0], (CCLiveConstants.URL_TYPE)modes[1]);
                }
                break;
			case 134:
				startRtmpBridge();
				break;
			case 135:
				stopRtmpBridge();
				break;
            case 131:
                doStartStream(msg.arg1, msg.arg2);
                break;
            case 150:
                release();
                break;
            case 3003:
                stopLive();
                break;
            case 124:
                enablePrivacyMode((boolean)msg.obj);
                break;
            case 125:
                setPrivacyBitmap((Bitmap)msg.obj);
                break;
			case 106:
				enableLog((boolean)msg.obj);
                break;
			case 140:
				setLiveTitle((String)msg.obj);
				break;
			case 108:
				setMLiveCCListener((LiveEventListener)msg.obj);
				break;
			case 109:
				setPublishStateListener((MLiveCCPublishStreamStateListener)msg.obj);
				break;
			case 129:
				setUserInfo((JSONObject) msg.obj);
				break;
			case 110:
				resetLiveTitle((String)msg.obj);
				break;
			case 111:
				setVideoFrameRate(msg.arg1);
				break;
			case 112:
				setVideoBitRate(msg.arg1);
				break;
			case 113:
				muteAudio((boolean)msg.obj);
				break;
            case 104:
                setLiveOrientation(msg.arg1);
                break;
			case 114:
				uploadTest(msg.arg1);
				break;
			case 116:
				setFrontUploadMirror((boolean)msg.obj);
				break;
			case 132:
				enableCaptureScreen((boolean)msg.obj);
				break;
			case 107:
				setDevMode((boolean)msg.obj);
				break;
			case 136:
				addRenderRect((RenderRect)msg.obj);
				break;
			case 137:
				removeRenderRect((RenderRect)msg.obj);
				break;
			case 138:
				updateRenderRect((RenderRect)msg.obj, msg.arg1);
				break;
			case 139:
				sendUserFrame((String)msg.obj);
				break;
			case 117:
				accessVideoLink();
				break;
			case 118:
				exitVideoLink();
				break;
            case  128:
                savePicture();
                break;
            case  123:
                setVideoSize(msg.arg1, msg.arg2);
                break;
			case 115:
				setVideoQuality(msg.arg1);
				break;
			case 130:
				// stream ready flag
				mIsStream = (boolean) msg.obj;
				break;
            case 121:
				// obj carries the bitmap, a Short alpha, a url and a Boolean; arg1 and arg2 are
				// the x and y position.
				Object[] buffer = (Object[]) msg.obj;
				if (buffer != null) {
					setWaterMark((Bitmap) buffer[0], msg.arg1, msg.arg2, (Short) buffer[1], (String) buffer[2], (Boolean) buffer[3]);
				}
                break;
			case 119:
				LogUtil.LOGF(LOG_TAG, "MSG_RESTART");
				restart();
				break;
			case  3004:
				// start live again with the given config
				LiveConfig liveConfig = null;
				if (msg.obj != null) {
					liveConfig = (LiveConfig)msg.obj;
				}
				// obj is null when the message comes from restart and the current live config when
				// it comes from a 1004 retry; in the retry case the next candidate push url is set
				// before startLive reads the config.
				tryCandidatePushUrls(liveConfig);
				startLive(liveConfig);
				break;
			case 3005:
				stopLive();
				break;
			case 3001:
				onBackgroundTimeout();
				break;
			// Posted by onMedaDataError. It schedules 119 one second later, and restart then
			// schedules 3004 two seconds after that, so a codec error starts the live again about
			// 3 s later.
			case 3000:
				onMediaCodecError();
				break;
			default:
				break;
        }
    }

	/**
	 * Reads the main stream render rect from the live config, so that config must already exist.
	 * Order matters: the render-rect manager must exist before initScreenRecorder hands it over,
	 * and the recorder must exist before accessVideoLink. In screen mode the preview manager, if
	 * any, is left uninitialised.
	 */
	private void init(CCLiveConstants.CAPTURE_MODE liveMode, CCLiveConstants.URL_TYPE living_type){

		mLiveItem.captureMode = liveMode;
		mLiveItem.urlType = living_type;

		CCMLGlobal.init(mContext);
		HttpRequestMgr.Start();

        // A switcher value of exactly 1 turns file logging on; any other value turns it off.
        LogUtil.enableLog2File(SwitcherConfig.getSwitcherValueInt(mContext, "log_2_file") == 1);

		SwitcherConfig.getSwitcherConfig();
		BitrateConfig.getBitrateConfig();

        mRenderRectMgr = new RenderRectMgr(mLiveItem.liveConfig.getMainStreamRenderRect());

		initCameraRecorder();

        initEncoderMgr();

        mCoverHelper = new CoverHelper(this);

        if (liveMode == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE) {
            initScreenRecorder();
        } else if (mPreviewMgr != null) {
            mPreviewMgr.init();
        }

		if (mLiveItem.urlType == CCLiveConstants.URL_TYPE.PUSHURL) {
			accessVideoLink();
		}
	}

	@Override
	public void startRtmpBridge()
	{
	}

	@Override
	public void stopRtmpBridge()
	{
	}

    private void initCameraPreview(GLSurfaceView cameraView) {
        mPreviewMgr = new CameraPreviewMgr(mContext, mLiveItem, cameraView, this);
    }

    /**
     * Applies the configured orientation so the recorder starts with it; later changes go through
     * setLiveOrientation.
     */
    private void initCameraRecorder() {
        recorder = new CameraRecorder(mContext, this, this);
        if(mLiveItem != null && mLiveItem.liveConfig != null) {
            recorder.setLiveOrientation(mLiveItem.liveConfig.getOrientation());
        }
    }

    private void initEncoderMgr() {
        mEncoderMgr = new EncoderMgr(this,this);
    }

    /**
     * Created at most once, so a repeated init keeps the existing instance and the render-rect
     * manager it was first given.
     */
    private void initScreenRecorder() {
        if (mScreenRecorderMgr == null) {
            mScreenRecorderMgr = new ScreenRecorderMgr(this,mRenderRectMgr);
        }
    }

    /**
     * Runs from message 131 posted by onLiveCreated, with the negotiated video size. It is ignored
     * unless the session is in START_LIVE, so a 131 still queued after stopLive does nothing.
     * Detaching the other source's frame listener first means only one capture path feeds an
     * encoder.
     */
    public void doStartStream(int textureWidth, int textureHeight) {
        if(mLiveItem.liveState != LiveItem.LIVE_STATE.START_LIVE) {
            Log.e(LOG_TAG, "[ERROR] doStartStream for live state error(" + mLiveItem.liveState + ")");
            return;
        }
        if(null != mEncoderMgr){
            if(mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE && mPreviewMgr != null){
                mPreviewMgr.setFrameListener(mEncoderMgr);
                if(mScreenRecorderMgr != null) {
                    mScreenRecorderMgr.setFrameListener(null);
                }
                mPreviewMgr.startLive();
            }else if(mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE && mScreenRecorderMgr != null){
                if (mPreviewMgr != null) {
                    mPreviewMgr.setFrameListener(null);
                }
                // Screen capture is sized to the negotiated video size before a listener is
                // attached and capture starts.
                mScreenRecorderMgr.setVideoSize(textureWidth, textureHeight);
                setScreenRecorderFrameListener();

                mScreenRecorderMgr.startLive(mLiveItem);
            }
        }
    }

    /**
     * Chooses the encoder for screen frames. The hardware encoder is used when the CPU model
     * appears in the switcher's special ABI list; otherwise the shared EncoderMgr is used, as it
     * also is when the list is null.
     */
    private void setScreenRecorderFrameListener() {
        String cpuModel = CCLiveUtils.getCPUModel();
        LogUtil.LOGI("CPU " + cpuModel);

        List<String> specialABIs = SwitcherConfig.getScreenSpecialAbis(mContext);

        boolean isSpecialAbi = (specialABIs != null && specialABIs.contains(cpuModel));

        if(isSpecialAbi) {
            if(mVideoHardEncoder == null) {
                mVideoHardEncoder = new VideoHardEncoder(this,this);
            }

            mScreenRecorderMgr.setFrameListener(mVideoHardEncoder);

            // The hardware-encoder path also replaces the main render rect's base texture
            // coordinates with a variant from TextureRotationUtil.
            mLiveItem.liveConfig.getMainStreamRenderRect().setBaseTextureArr(TextureRotationUtil.getTextureCoord(TextureRotationUtil.CAMERA_TEXTURE_NORMAL, false, true));

            LogUtil.LOGE("Extra CPU: " + cpuModel);
        } else {
            mScreenRecorderMgr.setFrameListener(mEncoderMgr);
        }
    }

	@Override
	public void queryPresetParams() {
		recorder.queryPresetParams();
	}

	@Override
	public void exitVideoLink() {
		recorder.exitVideoLink();
	}

	@Override
	public void accessVideoLink() {
		recorder.accessVideoLink(mLiveItem.urlType.getValue());
	}

	/**
	 * Stops the recorder at once; onResume resumes only the preview and does not start the
	 * recorder again.
	 */
	@Override
	public void onPause() {
		bInForeground = false;
        recorder.stop();

		if(mPreviewMgr != null) {
			mPreviewMgr.onPause();
		}
	}

	@Override
	public void onResume() {
		bInForeground = true;

		if(mPreviewMgr != null) {
			mPreviewMgr.onResume();
		}
	}

    /**
     * Stops a running live first, so capture and recorder shut down in the usual order, then marks
     * RELEASE and frees every component. Afterwards mLiveItem is null, so methods that dereference
     * it must not be called. The static availablePushUrls list is kept.
     */
    @Override
    public void release() {
        if (mLiveItem.liveState == LiveItem.LIVE_STATE.START_LIVE) {
            stopLive();
        }

        mLiveItem.liveState = LiveItem.LIVE_STATE.RELEASE;

		clearUserFrame();
        if(userFramePackets != null) {
            userFramePackets = null;
        }

		if (mPreviewMgr != null) {
			mPreviewMgr.setFrameListener(null);
			mPreviewMgr.release();
			mPreviewMgr = null;
		}

        if (mScreenRecorderMgr != null) {
            mScreenRecorderMgr.release();
            mScreenRecorderMgr = null;
        }

		if(mEncoderMgr != null){
			mEncoderMgr = null;
		}

		if(mVideoHardEncoder != null) {
			mVideoHardEncoder = null;
		}

		if (recorder != null) {
			recorder.releaseRecorder();
			recorder = null;
		}

        if (mCoverHelper != null) {
            mCoverHelper.release();
            mCoverHelper = null;
        }

		mLiveCCListener = null;

		sContext = null;
		mContext = null;

		BitrateConfig.release();

		CCMLGlobal.uninit();
		HttpRequestMgr.Release();

		// A restart or start still queued would otherwise run on the cleared live item.
		removeCallbacksAndMessages(null);
        if (mLiveItem != null) {
            mLiveItem.liveConfig = null;
            mLiveItem.context = null;
            mLiveItem = null;
        }
	}

	/**
	 * Stops now and schedules message 3004 two seconds later with no config attached; always
	 * returns 0.
	 */
	@Override
    public int restart() {
        LogUtil.LOGF("do restart");

        stopLive();
        sendEmptyMessageDelayed(3004, 2000L);

        return 0;
    }

	/**
	 * Accepted only in STOP_LIVE, so a second start while live is logged and ignored. The state
	 * becomes START_LIVE before checkLiveState runs, so after a 1015 failure the session stays in
	 * START_LIVE, and stopLive is needed before another start.
	 */
	@Override
	public void startLive(LiveConfig liveConfig){
		if (mLiveItem.liveState != LiveItem.LIVE_STATE.STOP_LIVE) {
			LogUtil.LOGF(LOG_TAG, "[ERROR] start live for live state error(" + mLiveItem.liveState + ")");
			return;
		}

		mLiveItem.liveState = LiveItem.LIVE_STATE.START_LIVE;

        LogUtil.LOGF(LOG_TAG, "startLive ...");

        if(mLiveItem == null) {
            mLiveItem = new LiveItem();
        }
        mLiveItem.context = mContext;

		// From here on the session reads the LiveConfig held by mLiveItem, not the caller's
		// object.
		mLiveItem.liveConfig.copy(liveConfig);

        if (mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE) {
            // Screen mode first reads the real screen metrics into the live item, then uses the
            // config's input size as the main render rect's input size.
            CCLiveSDkUtils.getRealScreenInfo(mLiveItem.context ,mLiveItem);

			mLiveItem.liveConfig.getMainStreamRenderRect().setInputSize(mLiveItem.liveConfig.getInputWidth(), mLiveItem.liveConfig.getInputHeight());
		}

		CCLiveSDkUtils.adjustVideoResolution(mLiveItem);

		LiveConfig data = mLiveItem.liveConfig;

        LogUtil.LOGF(LOG_TAG, "start live :" + mLiveItem.toString());

        // A nonzero code aborts the start and is reported as event 1015 with the code in arg1; the
        // recorder is not started.
        int check = checkLiveState();
		if(check != 0) {
			onEvent(1015, check, 0, null);
            return;
        }

        BitrateConfig.getBitrateConfig();

		// Url type CC sets size, fps and bitrate one by one and then starts; PUSHURL passes the
		// push url and all settings in one call. Any other url type starts nothing.
		if (mLiveItem.urlType == CCLiveConstants.URL_TYPE.CC) {
			recorder.setVideoSize(mLiveItem.liveConfig.getVideoWidth(), mLiveItem.liveConfig.getVideoHeight());
			recorder.setVideoFrameRate(mLiveItem.liveConfig.getFps());
			recorder.setVideoBitRate(mLiveItem.liveConfig.getVbr());
			recorder.start();
		} else if (mLiveItem.urlType == CCLiveConstants.URL_TYPE.PUSHURL) {
			recorder.start(data.getPushUrl(), data.getVideoWidth(), data.getVideoHeight(), data.getFps(), data.getVbr());
		}

        // The start request goes to GameSdkLog with the user's ccid, or 0 when there is no user
        // config; a failure while building or sending the JSON is only printed.
        try {
            JSONObject object = new JSONObject();
            object.put("ccid", getUserInfo() != null ? getUserInfo().mCCid : 0);
            object.put("type", "[new_cc_live]");
            object.put("event", "req start live "+mLiveItem.toString());
            GameSdkLog.sendLog(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void onBackgroundTimeout() {
		LogUtil.LOGE(LOG_TAG, "onBackgroundTimeout");
		stopLive();
	}

	/**
	 * Schedules message 119 (restart) one second later instead of restarting at once.
	 */
	private void onMediaCodecError() {
		LogUtil.LOGF(LOG_TAG, "onMediaCodecError() restart 1s later");
		sendEmptyMessageDelayed(119, 1000L);
	}

    /**
     * Acts only in START_LIVE, so repeated stops from timeouts, retries or explicit calls are
     * logged and ignored. Queued user frames are discarded, then the capture source for the
     * current mode stops before the recorder.
     */
    @Override
    public void stopLive() {
        if (mLiveItem.liveState != LiveItem.LIVE_STATE.START_LIVE) {
            LogUtil.LOGF(LOG_TAG, "[ERROR] stop live for live state error(" + mLiveItem.liveState + ")");
            return;
        }

        mLiveItem.liveState = LiveItem.LIVE_STATE.STOP_LIVE;

        LogUtil.LOGF(LOG_TAG, "stopLive ...");

		clearUserFrame();

        if(mScreenRecorderMgr != null && mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE) {
            mScreenRecorderMgr.stopLive();
        } else if(mPreviewMgr != null && mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE) {
            mPreviewMgr.stopLive();
        }

		recorder.stop();

		try {
			JSONObject object = new JSONObject();
			object.put("ccid", getUserInfo() != null ? getUserInfo().mCCid : 0);
			object.put("type", "[new_cc_live]");
			object.put("event", "req stop live");
			GameSdkLog.sendLog(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Returns 0 when the session can start. Camera mode gives -1 without a preview manager, else
     * the preview's own code. Screen mode gives -10 without a screen recorder, else its code. A
     * nonzero code then becomes -12 when no MediaProjection is set, and -13 when fps or bitrate is
     * not positive. A zero code is never overridden.
     */
    private int checkLiveState() {
        int check = 0;
        if(mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE){
            if(mPreviewMgr == null){
                check = -1;
            }else{
                check = mPreviewMgr.checkLiveState();
            }
        }else{
            if(mScreenRecorderMgr == null){
                check = -10;
            }else{
                check = mScreenRecorderMgr.checkLiveState();
            }

            if (check != 0 && (mLiveItem == null || mLiveItem.liveConfig== null || mLiveItem.liveConfig.getMediaProjection() == null)) {
                check = -12;
            }

            if(check != 0 && (mLiveItem.liveConfig.getFps() <= 0 || mLiveItem.liveConfig.getVbr() <= 0)){
                check = -13;
            }
        }

        return check;
    }

    @Override
    public void onEncoderInit(){

    }

	/**
	 * A nonpositive len means the whole array. Queued user frames are flushed after every frame
	 * whose flag is not -1.
	 */
	@Override
	public void onFrameNew(byte[] data, int len, long flag) {
		if (recorder != null) {
			recorder.appendH264Frame(data, len > 0 ? len : data.length, flag);
			if(flag != -1) {
				checkSendUserFrame();
			}
		}
	}

	/**
	 * Posts message 3000 so the recovery in onMediaCodecError runs on this Handler's looper.
	 */
	@Override
	public void onMedaDataError(){
		LogUtil.LOGE(LOG_TAG, "java onMedaDataError");
		sendEmptyMessage(3000);
	}

    /**
     * Stops the live directly, with no restart scheduled.
     */
    @Override
	public void onVideoFrameTimeout() {
		LogUtil.LOGF(LOG_TAG, "java onVideoFrameTimeout()");
		stopLive();
	}

	@Override
	public void onEvent(int code, Object obj) {
		onEvent(code, 0, 0, obj);
	}

	/**
	 * Rolling counter shared by the three latency bands. It is not reset at 500 ms or below, so
	 * entering a band starts from the leftover value.
	 */
	private int dropCnt = 0;

	/**
	 * Number of dropped frames, and the start time of the current 5 s logging window.
	 */
	private int dropFrameNum = 0;
	private long dropFrameStatTime = 0;

	/**
	 * Called per encoded frame. It only acts for non-CC url types while streaming with a nonzero
	 * fps. Above 1500 ms upload latency it drops 4 of every 5 frames (when dropCnt mod 5 is
	 * nonzero); above 1000 ms it drops 1 of 2; above 500 ms it drops 1 of 3 (when the mod is
	 * zero). Example at 1200 ms from dropCnt 0: 1 drop, 0 keep, 1 drop.
	 */
	@Override
	public boolean checkDropFrame() {
		boolean check = false;
		if (mLiveItem.urlType != CCLiveConstants.URL_TYPE.CC && recorder != null && isStream() && mLiveItem != null && mLiveItem.liveConfig != null && mLiveItem.fps != 0) {
			long latency = recorder.getUploadLatency();
			if (latency > 1500) {
				dropCnt++;
				dropCnt = dropCnt % 5;
				check = (dropCnt != 0);
			} else if (latency > 1000) {
				dropCnt++;
				dropCnt = dropCnt % 2;
				check = (dropCnt != 0);
			} else if (latency > 500) {
				dropCnt++;
				dropCnt = dropCnt % 3;
				check = (dropCnt == 0);
			}

			if (check) {
				dropFrameNum++;
				long now = System.currentTimeMillis();
				// Logs the count at most once per 5 s and opens a new window; the first drop
				// always logs, because dropFrameStatTime starts at 0.
				if (now - dropFrameStatTime > 5000) {
					LogUtil.LOGF("[LiveEngine] drop frame "+dropFrameNum + " latency:" + (recorder != null ? recorder.getUploadLatency() : 0) + " waitVideoFrames:" + recorder.getVideoWaitSend());
					dropFrameNum = 0;
					dropFrameStatTime = now;
				}
			}
		}
		return check;
	}

	/**
	 * Recorder callback with the negotiated stream settings. A nonpositive width or height falls
	 * back to the config's video size: (0, 720) with a 1280x720 config stores 1280x720. Posting
	 * 131 rather than calling doStartStream keeps the capture start on the handler's queue.
	 */
	@Override
	public void onLiveCreated(int fps, int vbr, int videoWidth, int videoHeight) {

        //设置liveitem里面的视频宽高
		mLiveItem.setVideoInfo(videoWidth > 0 ? videoWidth : mLiveItem.liveConfig.getVideoWidth(), videoHeight > 0 ? videoHeight : mLiveItem.liveConfig.getVideoHeight(), fps, vbr);

		if(mRenderRectMgr != null){
			mRenderRectMgr.setVideoSize(mLiveItem.videoWidth, mLiveItem.videoHeight);
		}

		updateVideoConfig(fps, vbr, videoWidth, videoHeight);

		obtainMessage(131, mLiveItem.videoWidth, mLiveItem.videoHeight ,null).sendToTarget();

		// Resets the drop count so the first log window of this stream starts from zero.
		dropFrameNum = 0;
	}

    /**
     * Stores the shared EGL context passed in and pushes the current video size into the main
     * render rect and the render-rect manager.
     */
    @Override
    public void onPrepareStream(EGLContext sharedContext) {

        mSharedContext = sharedContext;

        LiveConfig liveConfig = mLiveItem != null ? mLiveItem.liveConfig : null;
        if(mRenderRectMgr != null && liveConfig != null) {
            mLiveItem.liveConfig.getMainStreamRenderRect().setVideoSize(mLiveItem.videoWidth, mLiveItem.videoHeight);
            mRenderRectMgr.setVideoSize(mLiveItem.videoWidth, mLiveItem.videoHeight);
        }
    }

    /**
     * Internal handling runs first. Codes it consumes (1016, and 1004 when a retry is queued)
     * never reach the app listener. Every forwarded code except 1011 is also sent to GameSdkLog
     * and written to the local log.
     */
    @Override
	public void onEvent(int code, int arg1, int arg2, Object obj) {
        boolean handled = this.handleInnerEvent(code, arg1, arg2, obj);

		if(handled) {
			if (mLiveCCListener != null) {
				mLiveCCListener.onLiveEvent(code, arg1, arg2, obj);
			}

			if (code != 1011) {
				try {
					JSONObject object = new JSONObject();
					object.put("ccid", getUserInfo() != null ? getUserInfo().mCCid : 0);
					object.put("type", "[new_cc_live]");
					object.put("event", "LiveEvent code=" + code + " arg1=" + arg1 + " arg2=" + arg2);
					GameSdkLog.sendLog(object.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogUtil.LOGF(LOG_TAG, "LiveEvent code-"+code + " arg1-"+arg1 + " arg2-"+arg2);
			}
		}
    }

    /**
     * Returns whether the event should still be forwarded to the app listener.
     */
    private boolean handleInnerEvent(int code, int arg1, int arg2, Object obj) {
        boolean handled = true;

        switch (code) {
            // Stream lost: the flag is cleared through message 130, or directly if the message
            // cannot be sent.
            case 1016:
                try {
                    obtainMessage(130, false).sendToTarget();
                } catch (Exception e) {
                    mIsStream = false;
                }
                handled = false;
                break;
            // Stream ready: sets the flag and requests a cover upload when the helper allows one.
            case 1003:
                obtainMessage(130, true).sendToTarget();
                if (mCoverHelper != null && mCoverHelper.canUploadCover()) {
                    mCoverHelper.reqUpdateLiveCover();
                }
                break;
            case 1004:
                // retry with the next candidate push url, if any
                if (mLiveItem != null && mLiveItem.liveConfig != null
                        && mLiveItem.liveConfig.getCandidatePushUrls() != null
                        && !mLiveItem.liveConfig.getCandidatePushUrls().isEmpty()) {
                    LogUtil.LOGF("[multi_pushurl]","retry candidate");

					// Stop and start are queued in this order, so stopLive runs before message
					// 3004 picks the next candidate url and starts again with the same config.
					obtainMessage(3005).sendToTarget();
					obtainMessage(3004, mLiveItem.liveConfig).sendToTarget();

                    handled = false;
                }
                break;
            case 1002:
                // remember the push url that worked
                if (mLiveItem != null && mLiveItem.liveConfig != null) {
                    // Moves the working url to the end of the list so it counts as the newest
                    // success without duplicates; clearing the candidates stops further retries
                    // for this config.
                    String url = mLiveItem.liveConfig.getPushUrl();
                    if (availablePushUrls.contains(url)) {
                        availablePushUrls.remove(url);
                    }
                    availablePushUrls.add(url);
                    mLiveItem.liveConfig.clearCandidatePushUrls();
                }
                break;
            // Preview size change: arg1 and arg2 are the new size and obj a Boolean, and only
            // camera capture forwards it to the encoder.
            case 2004:
                if (mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE) {
                    mEncoderMgr.onPreviewSizeChange(arg1, arg2, (Boolean) obj);
                }
                break;
        }
        return handled;
    }

	/**
	 * Writes the negotiated values back into the live config. If either size is exactly 0, the
	 * config takes its input size instead and the main render rect is left unchanged; fps and
	 * bitrate are stored as received.
	 */
	private void updateVideoConfig(int fps, int vbr, int videoWidth, int videoHeight) {
		LiveConfig cfg = null;
		if (mLiveItem != null) {
			cfg = mLiveItem.liveConfig;
		}

		if (cfg != null) {
			LogUtil.LOGI(LOG_TAG, "LiveCreated: width:" + videoWidth + " height:" + videoHeight + " fps:" + fps + " vbr:" + vbr);

			if (videoWidth == 0 || videoHeight == 0) {
				cfg.setVideoSize(cfg.getInputWidth(), cfg.getInputHeight());
			} else {
				cfg.setVideoSize(videoWidth, videoHeight);
				cfg.getMainStreamRenderRect().setVideoSize(videoWidth, videoHeight);
			}

			//传原值，不使用配置值
			cfg.setFps(fps);
			cfg.setVbr(vbr);
		}
	}

    /**
     * Accepts 0 to 1 and converts it to a 0–100 step sent to both preview and encoder (0.5 becomes
     * 50). Out-of-range values, and sessions without a preview manager, are ignored.
     */
    public void setZoomInScale(float scale){
        if(scale < 0 || scale > 1){
            return;
        }

        if(mPreviewMgr != null) {
            int step = (int)(scale * 100);
            mPreviewMgr.setZoomInScale(step);
            mEncoderMgr.setZoomInScale(step);
        }
    }

	@Override
	public String getFileRootDir(){
		if (null != mContext)
			return mContext.getFilesDir().getAbsolutePath();
		else
			return "";
	}
	
	@Override
	public void resetLiveTitle(String title){
		if (!TextUtils.isEmpty(title)) {
			recorder.resetLiveTitle(title);
		}
	}

	@Override
	public void setLiveTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			recorder.setLiveTitle(title);
		}
	}

	/**
	 * Only positive game types are sent. Message 705 has no case in the switch, so only the
	 * preview manager or the cover helper can react to it.
	 */
	@Override
	public void resetGameType(int gametype) {
		if (gametype > 0 && recorder != null)
		{
			recorder.resetGameType(gametype);
			obtainMessage(705).sendToTarget();
		}
	}
	
	@Override
	public void setMLiveCCListener(LiveEventListener liveCCListener) {
		this.mLiveCCListener = liveCCListener;
		recorder.setMLiveCCListener(liveCCListener);
	}
	
	@Override
	public void setPublishStateListener(MLiveCCPublishStreamStateListener listener) {
		recorder.setPublishStateListener(listener);
	}

	/**
	 * Reads uid, eid and tag (stored as the ccid). A missing or 0 value keeps the previous
	 * setting, while the full JSON still goes to the recorder. Exceptions are printed, not
	 * rethrown.
	 */
	@Override
	public void setUserInfo(JSONObject userinfo) {
		try {
			if (recorder != null && userinfo != null && mLiveItem != null) {
				int uid = userinfo.optInt("uid", 0);
				int eid = userinfo.optInt("eid", 0);
				int ccid = userinfo.optInt("tag", 0);

				UserConfig config = mLiveItem.userConfig;

				if (config != null) {
					if (uid != 0) {
						config.setUid(uid);
					}

					if (eid != 0) {
						config.setEid(eid);
					}

					if (ccid != 0) {
						config.setCCid(ccid);
					}
				}

				recorder.setUserInfoByJson(userinfo.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setVideoFrameRate(int milli) {
		recorder.setVideoFrameRate(milli);
	}
	
	@Override
	public void setVideoBitRate(int kbps) {
		recorder.setVideoBitRate(kbps);
	}
	
	@Override
	public long getWaitSend() {
		return recorder.getWaitSend();
	}
	
	@Override
	public void muteAudio(boolean mute) {
		recorder.muteAudio(mute);
	}
	
	@Override
	public int getStreamFps() {
		return mLiveItem.fps;
	}
	
	@Override
	public int getStreamVbr() {
		return mLiveItem.vbr;
	}
	
	/**
	 * Reports the negotiated size from onLiveCreated as a rect anchored at 0,0; a null rect is
	 * ignored.
	 */
	@Override
	public void getStreamResolution(Rect out) {
		if (out != null) {
			out.left = 0;
			out.top  = 0;
			out.right = mLiveItem.videoWidth;
			out.bottom = mLiveItem.videoHeight;
		}
	}

	@Override
	public long getAudioStartTime() {
		return recorder != null ? recorder.getAudioStartTime() : 0;
	}

	/**
	 * Each of these list getters builds a new array on every call.
	 */
	public int[] getVbrList() {
        final int[] ANGC_VBRS = new int[] {200, 400, 600, 800, 1000, 1200, 1500, 2000};

        return ANGC_VBRS;
    }

    public int[] getGameLiveVbrList() {
        final int[] GAME_VBRS = new int[] {3000, 2500, 2000, 1500, 1200, 1000};

        return GAME_VBRS;
    }

    public int[] getFpsList() {
        final int[] ANGC_FPSS = new int[] {15, 18, 20, 24};
        return ANGC_FPSS;
    }

	/**
	 * Leaves out unchanged when there is no preview manager or preview size; otherwise fills it
	 * with the first two entries as width and height.
	 */
	public void getPreviewImageSize(Rect out){

		if(mPreviewMgr != null && mPreviewMgr.getPreviewSize() != null){

			int[] data = mPreviewMgr.getPreviewSize();

			out.left = 0;
			out.top = 0;
			out.right = data[0];
			out.bottom = data[1];
		}
	}

    @Override
    public void enableLog(boolean enable) {

        if (recorder != null) {
            recorder.enableLog(enable);
        }
    }

    @Override
    public void onDeviceError(int error) {
        if (recorder != null) {
            recorder.onDeviceError(error);
        }
    }

    public void setLiveMode(CCLiveConstants.CAPTURE_MODE mode){
        mLiveItem.captureMode = mode;
    }

    @Override
    public void savePicture() {

        if(mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE && mPreviewMgr != null){
            mPreviewMgr.savePicture();
        }else if(mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE && mScreenRecorderMgr != null){
            mScreenRecorderMgr.savePicture();
        }
    }

    /**
     * Only screen capture has a privacy mode. Turning it on stops screen capture and mutes audio;
     * turning it off enables capture and unmutes. Camera mode ignores the call.
     */
    @Override
    public void enablePrivacyMode(boolean on) {

        if(mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE){
            enableCaptureScreen(!on);
            muteAudio(on);
        }

    }

    /**
     * The orientation is stored in the config first, then applied to the preview and the recorder.
     */
    @Override
    public void setLiveOrientation(int orientation) {
        LiveConfig liveConfig = null;
        if(mLiveItem != null) {
            liveConfig = mLiveItem.liveConfig;
        }

        if(liveConfig != null) {
            liveConfig.setOrientation(orientation);
        }

        if(mPreviewMgr != null) {
            mPreviewMgr.setLiveOrientation(orientation);
        }

        recorder.setLiveOrientation(orientation);
    }

    @Override
    public void uploadTest(int time) {
        recorder.uploadTest(time);
    }

    @Override
    public void setFrontUploadMirror(boolean mirror) {
        if(mPreviewMgr != null) {
            mPreviewMgr.setFrontStreamMirror(mirror);
        }
    }

    @Override
    public boolean isStream() {
        return mIsStream;
    }

    @Override
    public UserConfig getUserInfo() {
        return getUserConfig();
    }

    @Override
    public UserConfig getUserConfig() {
        return mLiveItem != null ? mLiveItem.userConfig : null;
    }

    public boolean isFrontCameraUploadMirror() {
        return mEncoderMgr != null ? mEncoderMgr.isFrontUploadMirror() : false;
    }

    public boolean isLiveStreaming() {
        return recorder.isLiveStreaming();
    }

    public float[] getSkinDefaultParameter(){
        return mPreviewMgr != null ? mPreviewMgr.getBeautyDefaultParam() : null;
    }

    public void enableCaptureScreen(boolean enable) {
        if(mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE && mScreenRecorderMgr != null) {
            mScreenRecorderMgr.enableCaptureScreen(enable);
        }
    }

    /**
     * Dev mode is applied only when a user config exists, and then to the user config, the
     * recorder and the global Constants together.
     */
    public void setDevMode(boolean devMode) {
        UserConfig userConfig = null;
        if(mLiveItem != null) {
            userConfig = mLiveItem.userConfig;
        }

        if(userConfig != null) {
            userConfig.setDevMode(devMode);
            recorder.setDevelopMode(devMode);
            Constants.setDevMode(devMode);
        }
    }

    public RenderRectMgr getRenderRectMgr() {
        return mRenderRectMgr;
    }

    /**
     * A rect whose type matches the bridge rect is copied into that stored rect, which is then
     * added with false. Any other rect, and every rect while there is no bridge rect, is added
     * itself with true.
     */
    @Override
    public void addRenderRect(RenderRect rect) {
        if(mRtmpBridgeRenderRect != null && rect.getType() == mRtmpBridgeRenderRect.getType()) {
            mRtmpBridgeRenderRect.copy(rect);

            mRenderRectMgr.addRenderRect(mRtmpBridgeRenderRect,false);
        } else {
            mRenderRectMgr.addRenderRect(rect,true);
        }
    }

    @Override
    public void removeRenderRect(RenderRect rect) {
        if(mRenderRectMgr != null) {
            mRenderRectMgr.removeRenderRect(rect);
        }
    }

    /**
     * Type 1 overwrites the main stream rect, type 2 the bridge rect, and any other type is
     * updated in the manager by index; a null rect is ignored.
     */
    @Override
    public void updateRenderRect(RenderRect rect,int index) {
        if (null != rect) {
	        if (rect.getType() == 1) {
			    LiveConfig liveConfig = mLiveItem != null ? mLiveItem.liveConfig : null;
			    if (liveConfig != null && liveConfig.getMainStreamRenderRect() != null) {
				    liveConfig.getMainStreamRenderRect().copy(rect);
			    }
		    } else if (rect.getType() == 2) {
	        	if (mRtmpBridgeRenderRect != null) {
	        		mRtmpBridgeRenderRect.copy(rect);
		        }
	        } else {
		        if(mRenderRectMgr != null) {
			        mRenderRectMgr.updateRect(rect,index);
		        }
	        }
        }
    }

	@Override
	public void updateEncodeLatency(long encodetime, long waittime){
		if (recorder != null) {
			recorder.setEncodeLatency(encodetime, waittime);
		}
	}

    /**
     * Only queues the string's bytes in the platform default charset; they are sent with the next
     * encoded frame. Nothing is queued when there is no recorder.
     */
    @Override
    public void sendUserFrame(String str) {
        if(recorder != null) {
            byte[] data = str.getBytes();

            UserFramePacket packet = new UserFramePacket(data, data.length);
            userFramePackets.add(packet);
        }
    }

	/**
	 * Stamps each packet with milliseconds since the recorder's audio start: audio start at 10,000
	 * and now at 10,500 gives offset 500. The queue is then emptied.
	 */
	private void checkSendUserFrame() {
		long offset = 0;
		long now = 0;

		for(UserFramePacket packet : userFramePackets) {
			now = System.currentTimeMillis();
			offset = now - getAudioStartTime();
			recorder.addUserFrame(packet.data, packet.size, offset);
		}

		userFramePackets.clear();
	}

	private void clearUserFrame() {
		if(userFramePackets != null) {
			userFramePackets.clear();
		}
	}

	/**
	 * Rounds each positive dimension down to a multiple of the switcher value
	 * encoder_resolution_multiple, or 4 when that value is not positive; 1282x721 with 4 becomes
	 * 1280x720. Zero or negative sizes pass through unchanged.
	 */
	@Override
	public void setVideoSize(int width , int height) {

		int multiple = SwitcherConfig.getSwitcherValueInt(mContext, "encoder_resolution_multiple");
        LogUtil.LOGI(LOG_TAG, "SWITCHER_KEY_ENCODER_MULTIPLE:" + multiple);
        multiple = multiple > 0 ? multiple : 4;

        if (width > 0 && width % multiple != 0) {
            width -= width % multiple;
        }

        if (height > 0 && height % multiple != 0) {
            height -= height % multiple;
        }

        recorder.setVideoSize(width, height);
    }
	
	@Override
	public void setVideoQuality(int level){
		recorder.setVideoQuality(level);
	}

	@Override
	public int getUploadSpeed() {
		return recorder.getUploadSpeed();
	}

	@Override
	public int getUploadLatency() {
		return recorder.getUploadLatency();
	}

	@Override
	public LiveItem getLiveItem() {
		return mLiveItem;
	}

	/**
	 * Forwards the bitmap, position and alpha to EncoderMgr.
	 */
	@Override
	public void setWaterMark(Bitmap img, int x, int y, short alpha, String url,boolean b) {
		mEncoderMgr.setWaterMark(img, x, y, alpha);
	}

	/**
	 * This switch and vbr_mode below are on only for a switcher value of exactly 1.
	 */
	@Override
	public boolean useProfile() {
		return SwitcherConfig.getSwitcherValueInt(mContext, "profile") == 1;
	}

	@Override
	public boolean useVbrMode() {
		return SwitcherConfig.getSwitcherValueInt(mContext, "vbr_mode") == 1;
	}

	@Override
	public CCLiveConstants.CAPTURE_MODE getLiveMode() {
		return mLiveItem.captureMode;
	}

	public static Context getContext() {
		return sContext;
	}

	@Override
	public CameraMode getCameraMode() {
		return mPreviewMgr != null ? mPreviewMgr.getCameraInfo() : null;
	}

	@Override
	public CoverHelper getCoverHelper() {
		return mCoverHelper;
	}

	public void setMultiLiveFlag(int multiLiveFlag){
		recorder.setMultiLiveFlag(multiLiveFlag);
	}

	/**
	 * Posts message 119 so the restart runs on the handler thread.
	 */
	@Override
	public void onAnchorRestart() {
		LogUtil.LOGF(LOG_TAG, "onAnchorRestart req restart");
		sendEmptyMessage(119);
	}

	/**
	 * Posted so the screen recorder stops on the handler thread. The live state is not changed
	 * here, so a later stopLive still runs its full shutdown.
	 */
	@Override
	public void onCdnDisconnected() {
		LogUtil.LOGE(LOG_TAG, "java onCdnDisconnected");
		//断开连接，停止屏幕录像
		post(new Runnable() {
			@Override
			public void run() {
				if (mLiveItem.captureMode == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE) {
					mScreenRecorderMgr.stopLive();
				}
			}
		});
	}


	/**
	 * Picks the next push url from the config's candidates. It takes the newest entry of
	 * availablePushUrls that is also a candidate, else the first candidate containing "192.168",
	 * else the first candidate. The pick is removed from the candidates and set as the push url:
	 * available [A, B] with candidates [C, A, B] picks B. A null or empty candidate list leaves
	 * the config untouched.
	 */
	private static void tryCandidatePushUrls(LiveConfig config) {
		if (config != null && config.getCandidatePushUrls() != null && !config.getCandidatePushUrls().isEmpty()) {
			String candidate = "";
			for (int i = availablePushUrls.size() -1; i >= 0; i--) {
				String item = availablePushUrls.get(i);
				if (config.getCandidatePushUrls().contains(item)) {
					LogUtil.LOGF("[multi_pushurl]","hit available pushurl " + item + " available size:" + availablePushUrls.size());
					candidate = item;
					break;
				}
			}

			if (candidate.isEmpty()) {
				for (String item : config.getCandidatePushUrls()) {
					if (item.contains("192.168")) {
						candidate = item;
						break;
					}
				}
			}

            if (candidate.isEmpty()) {
                candidate = config.getCandidatePushUrls().get(0);
            }

            config.removeCandidatePushUrl(candidate);
            LogUtil.LOGF("[multi_pushurl]","tryCandidatePushUrls " + candidate + " candidate left:" + config.getCandidatePushUrls().size());
            config.setPushUrl(candidate);
		}
	}
}
