/*
 * Runs one screen-recording live broadcast from start to finish. It reads room and quality
 * settings from the launching activity's intent, creates the live engine, asks the user for
 * screen-capture permission and starts pushing the stream. Once the engine reports that metadata
 * was sent, it sends a start-live request over TCP. Engine callbacks arrive in onEvent(int, ...),
 * and most follow-up work is posted as numbered messages to one main-looper Handler, so liveStatus
 * and restartStatus change in message order. init must run before the capture and start paths, and
 * liveControllerManager must be set before any path closes the room. The static destroy tears the
 * singleton down, so the next getInstance builds a fresh controller.
 */
package com.netease.ccrecordlive.controller.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.netease.cc.common.broadcast.PhoneStateEvent;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.thread.ThreadPool;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.CCLiveEngine;
import com.netease.cc.newlive.EventListener;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.LiveConfig2;
import com.netease.cc.newlive.StringStore;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.RomUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.controller.QualityParamController;
import com.netease.ccrecordlive.activity.choose.model.Model2LivingRoom;
import com.netease.ccrecordlive.activity.choose.model.QualityItem;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.ChannelParamOptions;
import com.netease.ccrecordlive.activity.living.CaptureScreenService;
import com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager;
import com.netease.ccrecordlive.activity.living.model.LiveManageEvent;
import com.netease.ccrecordlive.activity.living.model.LiveStatus;
import com.netease.ccrecordlive.activity.living.model.LiveUserInfo;
import com.netease.ccrecordlive.activity.living.model.RestartLiveStatus;
import com.netease.ccrecordlive.activity.living.controller.LiveControllerManager;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.AnchorUvController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.WishPlayController;
import com.netease.ccrecordlive.activity.living.service.LivingToolFloatWindowService;
import com.netease.ccrecordlive.activity.living.widget.LiveStateListener;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;
import com.netease.ccrecordlive.controller.roominit.RoomInitManager;
import com.netease.ccrecordlive.controller.session.SessionManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.controller.viewerlist.RoomUserListController;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间的业务管理类。
 * <p>封装了和业务（直播间）的相关逻辑</p>
 */
public class AppController implements EventListener, CountdownNotifier.OutageListener {
    private static final String TAG = "TAG_LIVING_ROOM";
    /**
     * Message codes for handler; handleMessage also matches the bare literals 6 and 7, so any new
     * code must avoid those values as well.
     */
    private static final int MSG_ENTER_ROOM = 1;
    private static final int MSG_START_LIVE_SUCCESS = 2;
    private static final int MSG_START_LIVE_FAIL = 3;
    private static final int MSG_RESTART_ENGINE = 4;
    private static final int MSG_STOP_LIVE = 5;
    private static final int MSG_INIT_ENGINE = 8;
    private static final int MSG_REQUEST_START_LIVE = 9;
    /**
     * Posted 60 seconds after startLive; if liveStatus is still not LIVING when it fires, it
     * becomes MSG_START_LIVE_FAIL. Both the success and the failure paths remove it.
     */
    private static final int MSG_START_LIVE_WAITING_TIMEOUT = 21;
    //录屏授权请求码
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1;
    /**
     * Reset to false in init; stopLive sets it to true only when a LIVING broadcast was actually
     * stopped.
     */
    private boolean liveStopped = false;   //是否已经停播
    public int roomId = 0;
    public int channelId = 0;
    /**
     * Also the fallback when the intent's game type string does not parse; it is sent to the
     * engine in the user info and used for account-binding queries.
     */
    public int gameType = 65001;
    /**
     * Only forwarded to the float window service as an extra; nothing in this class changes it.
     */
    public boolean privacyMode = false;
    /**
     * Flipped by toggleVideo and forced off by disableVideo; each change is applied to the
     * engine's screen capture if the engine exists.
     */
    public boolean videoOpen = true;
    public boolean soundMuted = false;
    public String title = "";
    /**
     * Created by initEngine and released and nulled by stopLive. Many methods null-check it
     * because the enter-room, login and restart paths can run before the engine exists or after it
     * is gone.
     */
    public CCLiveEngine liveEngine = null;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppController instance;
    /**
     * Created in init. It is started when the CDN drops while live and stopped on a successful
     * start-live response; its outage callback lands in onOutageChanged.
     */
    private CountdownNotifier countdownNotifier;
    /**
     * Injected through setLiveControllerManager. Several paths (MSG_STOP_LIVE, recovery in init,
     * onStartLiveFailed, onKillOutByOther, showWishMicTips) call it without a null check.
     */
    private LiveControllerManager liveControllerManager;
    /**
     * Static so cancelStopFloatWindow can remove this exact instance from MainThreadHandler. Each
     * run calls stopFloatWindowService again, which reposts it every 500 ms until the service's
     * running flag is true.
     */
    private static Runnable stopFloatRunnable = new Runnable() {
        @Override
        public void run() {
            stopFloatWindowService();
        }
    };
    /**
     * The launching intent is kept so startFloatWindowService can add the current live flags to it
     * and copy all its extras into the float window service intent.
     */
    private Intent liveIntent;
    /**
     * True from a start or restart until the first metadata-sent event (1003). That event then
     * clears it, so the start-live request goes out once per engine (re)start and not on every
     * 1003.
     */
    private boolean waitingMetaData = true;
    //编码参数
    private int activityWidth;
    /**
     * Captured in init; buildLiveConfig swaps the pair in place so that the width is always the
     * larger side.
     */
    private int activityHeight;
    /**
     * Encoder output size written by applyQualityParams; it is overwritten only when both computed
     * dimensions are non-zero.
     */
    private int videoHeight;
    private int videoWidth;
    //码率
    private int videoBitrate;
    /**
     * Replaced from the intent model in readIntentConfig; its viewType selects the resolution, fps
     * and bitrate branch in applyQualityParams.
     */
    private QualityItem.Quality quality = QualityItem.Quality.SD;
    /**
     * Wall-clock milliseconds of the first disconnect in the current outage. Zero means no outage
     * is running; the 1003 metadata event resets it.
     */
    private long cdnDisconnectTime = 0L;
    /**
     * Set lazily by the first getStartTime call and never reset within this instance.
     */
    private long startTime = 0L;

    //直播播放(恢复)界面管理类，通常也是直播界面代理
    private LiveStateListener liveStateListener;
    //安卓5.0,录屏授权管理类
    private MediaProjectionManager projectionManager;
    /**
     * Obtained here below Android 10, or handed in through onMediaProjectionReady; destroyInternal
     * stops it and drops it.
     */
    private MediaProjection mediaProjection = null;
    /**
     * Strong reference used as the context for the engine, services and dialogs; it is cleared
     * only in destroyInternal.
     */
    private Activity activity = null;
    /**
     * Created lazily by queryAccountConfig; cancelAccountRedPoint relies on that having happened
     * first.
     */
    private BindingGameAccountController bindingController;

    /**
     * Stays LIVE_PREVIEW until engine event 1002 or a result-0 start response sets it to LIVING.
     * Because the singleton outlives a recreated activity, init reads it to tell a fresh start
     * from a recovery.
     */
    private LiveStatus liveStatus = LiveStatus.LIVE_PREVIEW;
    /**
     * Follows the restart cycle: CDN_DISCONNECTED on a drop, ENGINE_RESTARTING during
     * restartEngine, ENGINE_RESTARTED after metadata, START_LIVE_REQUESTING while the TCP request
     * is pending, and back to INIT on success. Event 1002 can also set CDN_CONNECTED.
     */
    private RestartLiveStatus restartStatus = RestartLiveStatus.INIT;

    //服务器返回的rtmp地址
    private String pushUrl;

    private int fps;

    /*设置是否进行视频适配*/
    private boolean videoAdaptation = false;
    /**
     * Bound to the main looper, so every message below runs on the UI thread. destroyInternal
     * removes all pending messages so none of them runs against a torn-down controller.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Pushes the current user info to the engine before connecting the video link;
                // does nothing if the engine has not been created yet.
                case MSG_ENTER_ROOM:
                    if (liveEngine != null) {
                        updateLiveUserInfo();
                        liveEngine.accessVideoLink();
                    }
                    break;
                case MSG_START_LIVE_SUCCESS:
                    Log.info(TAG, "sdk open success...", true);
                    // The listener is required here; when it is null, the 60-second timeout stays
                    // queued and can still fire later.
                    if (null != liveStateListener) {
                        joinMicQueue();
                        liveStateListener.onLiveStarted();
                        // Without this removal the timeout would later check isLiving and could
                        // still report a failure.
                        removeMessages(MSG_START_LIVE_WAITING_TIMEOUT);
                    } else {
                        Log.info(TAG, "sdk open success, but mILivingRoomView is null!!!", true);
                    }
                    break;
                case MSG_START_LIVE_FAIL:
                    onStartLiveFailed(msg);
                    break;
                case MSG_RESTART_ENGINE:
                    restartEngineIfNeeded();
                    break;
                // Sent by handleCdnDisconnect once an outage lasts more than 30 seconds.
                case MSG_STOP_LIVE:
                    liveControllerManager.closeRoom();
                    Logger.info(TAG, "MSG_STOP_LIVE，开播结束");
                    break;
                // Literal codes 6 and 7 handle being removed from the channel and being logged in
                // elsewhere.
                case 6:
                    onKillOutChannel();
                    break;
                case 7:
                    onKillOutByOther();
                    break;
                // The enter-room message is queued only after initEngine, so MSG_ENTER_ROOM finds the
                // engine when it is present.
                case MSG_INIT_ENGINE:
                    // initEngine returns at once if an engine already exists, so repeated init
                    // messages do not create a second one.
                    initEngine();
                    Message.obtain(handler, MSG_ENTER_ROOM).sendToTarget();
                    break;
                // init posts this 2000 ms after MSG_INIT_ENGINE, so the system permission dialog
                // appears after the engine has been created.
                case MSG_REQUEST_START_LIVE:  //请求录屏授权
                    requestScreenCapture();
                    break;
                case MSG_START_LIVE_WAITING_TIMEOUT:
                    // Event 1002 also sets LIVING, so a connected stream alone is enough to pass
                    // this check, even before the server's start response arrives.
                    if (!isLiving()) {
                        Log.e(TAG, "start live failed!! ----- start live waiting timeout!", true);
                        Message.obtain(handler, MSG_START_LIVE_FAIL).sendToTarget();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Private; the only instance comes from getInstance.
     */
    private AppController() {
    }

    /**
     * Double-checked locking on the class object. After destroy nulls instance, the next call
     * builds a new controller whose fields hold their default values again, including
     * LIVE_PREVIEW.
     */
    public static AppController getInstance() {
        if (instance == null) {
            synchronized (AppController.class) {
                if (instance == null) {
                    instance = new AppController();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: activity must be stored before readIntentConfig, which reads its intent and
     * sizes, and countdownNotifier must exist before any start-live response calls stop on it. A
     * fresh start posts MSG_INIT_ENGINE at once and MSG_REQUEST_START_LIVE 2000 ms later. A
     * recovery, where the same instance is still LIVING, skips both: it refreshes the viewer count
     * and replays the success message.
     */
    public void init(Activity ctx, LiveStateListener listener) {
        liveStopped = false;
        activityWidth = AppResHelper.getActivityWidth(ctx);
        activityHeight = AppResHelper.getActivityHeight(ctx);
        // Prepares room initialisation before the activity and listener fields are replaced.
        RoomInitManager.getInstance().prepare();
        this.activity = ctx;
        this.liveStateListener = listener;
        // The projection manager comes from the application context; requestScreenCapture and the
        // pre-Android-10 path use it.
        projectionManager = (MediaProjectionManager) AppContext.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        countdownNotifier = new CountdownNotifier();
        countdownNotifier.setListener(this);
        videoAdaptation = AppSettings.isRecordVideoAdapted();
        readIntentConfig();

        //视频界面被回收后重启
        if (liveStatus != LiveStatus.LIVING) {
            handler.sendEmptyMessage(MSG_INIT_ENGINE);
            handler.sendEmptyMessageDelayed(MSG_REQUEST_START_LIVE, 2000);
        } else {
            Log.info(TAG, "start live success after recovery activity !", true);
            // Looked up by its registry key string; it can be null if that controller is not
            // registered.
            AnchorUvController controller = (AnchorUvController) liveControllerManager.getController("roomcontroller.AnchorUvController");
            if (controller != null) {
                controller.refreshUv();
            }
            Message.obtain(handler, MSG_START_LIVE_SUCCESS).sendToTarget();
        }
        // Needed for the PhoneStateEvent, LiveManageEvent and ObjectIntHolder subscribers below;
        // destroyInternal unregisters it.
        EventBusHelper.register(this);//注册事件总线消息
        // Paired with destroyInternal, which sets the session manager active again.
        SessionManager.getInstance().stop();
        Log.info(TAG, "videoAdaptation = " + videoAdaptation + "---> init LivingRoomManager ctx:" + ctx + ", "+this, true);

    }

    /**
     * 查询用户绑定的游戏账号配置
     */
    public void queryAccountConfig() {
        // The binding controller is reused across calls. Its listener is replaced only when the
        // current activity implements the listener interface; otherwise the earlier listener stays
        // in place.
        if (bindingController == null) {
            bindingController = new BindingGameAccountController();
        }
        if (activity instanceof BindingGameAccountController.BindingGameAccountListener) {
            bindingController.setListener((BindingGameAccountController.BindingGameAccountListener) activity);
        }
        bindingController.queryGameAccountConfig(gameType);
    }

    /**
     * 请求封面回调
     */
    @Override
    public void onOutageChanged(boolean isRequesting) {
        // Maps the outage flag to one of two system notice codes shown in chat.
        ChatManager.getInstance().showSystemNotice(isRequesting ? 1011 : 1012);
    }

    /**
     * 从intent中读取房间配置（房间标题，游戏类型，清晰度参数，房间号，频道号）
     */
    private void readIntentConfig() {
        // A missing model under the key leaves title, gameType, quality and ids at their current
        // values, but applyQualityParams still runs with whatever quality is set. A null activity
        // or intent skips everything, including applyQualityParams.
        if (activity != null) {
            if (activity.getIntent() != null) {
                liveIntent = activity.getIntent();
                Model2LivingRoom model2LivingRoom = (Model2LivingRoom) liveIntent.getSerializableExtra("key_parameter_config_model");
                if (model2LivingRoom != null) {
                    title = model2LivingRoom.title;
                    // A null or non-numeric game type string falls back to the same default as the
                    // field.
                    gameType = StringUtils.parseInt(model2LivingRoom.gameType, 65001);
                    quality = model2LivingRoom.quality;
                    roomId = model2LivingRoom.roomId;
                    channelId = model2LivingRoom.channalId;
                    // Room and channel ids are also copied to the application context, where other
                    // components can read them.
                    AppContext.getInstance().currentRoomId = roomId;
                    AppContext.getInstance().currentChannelId = channelId;
                    Log.info(TAG, "intent: title:" + title + ", gameType:" + gameType + ", qualityIndex:" + quality, true);
                }
                //应用选择的编码参数
                applyQualityParams();
            }
        }
    }

    /**
     * 取消游戏帐号绑定的红点
     */
    public void cancelAccountRedPoint() {
        // bindingController is created only in queryAccountConfig, so that method must have run
        // first.
        bindingController.cancelRedPoint(gameType);
    }

    /**
     * 录屏授权或者取消授权的结果
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. Any result other than RESULT_CANCELED counts as granted.
        // On a cancel the failure message carries no code, so onStartLiveFailed reports code 0
        // with an empty message.
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            Log.info(TAG, "授权结果 " + resultCode, true);
            if (resultCode != Activity.RESULT_CANCELED) {
                Log.info(TAG, "allow capture screen...", true);
                //Android 10 需要在CaptureScreenService中获取MediaProjection
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 and above the result code and data are handed to
                    // CaptureScreenService, so the projection is not created on this path.
                    startCaptureService(requestCode, resultCode, data);
                } else {
                    obtainMediaProjection(requestCode, resultCode, data);
                }
            } else {
                Log.e(TAG, "start live failed!! ----- cancel capture screen authorization!!!", true);
                Message.obtain(handler, MSG_START_LIVE_FAIL).sendToTarget();
            }
        }
    }

    /**
     * 录屏授权后的回调
     */
    private void obtainMediaProjection(int requestCode, int resultCode, Intent data) {
        // 录制屏幕需要MediaProjection对象(需要Android 5.0以上)
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // If the manager returns null, onMediaProjectionReady returns early: no stream starts and
        // no timeout is posted.
        onMediaProjectionReady(mediaProjection);
    }

    /**
     * 录屏授权后，启动录屏服务
     */
    private void startCaptureService(int requestCode, int resultCode, Intent data) {
        // The repeated version check keeps startForegroundService, which needs API 26, behind the
        // Android 10 guard. The service receives the result under "code" and the data intent under
        // "data".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent serviceIntent = new Intent(activity, CaptureScreenService.class);
            serviceIntent.putExtra("code", resultCode);
            serviceIntent.putExtra("data", data);
            activity.startForegroundService(serviceIntent);
        }
    }

    /**
     * 录屏授权成功后的回调
     */
    public void onMediaProjectionReady(MediaProjection mediaProjection) {
        // Public so the capture service path can deliver the projection. Steps: store it, register
        // a stop callback on the main handler, make sure the engine exists, start the stream with
        // a config that includes the projection, then arm the 60-second timeout.
        this.mediaProjection = mediaProjection;
        if (this.mediaProjection == null) return;
        // The callback runs on handler's looper; when the user or system stops the projection, the
        // stop is turned into a start-live failure. Once live, that failure closes the room.
        this.mediaProjection.registerCallback(new MediaProjection.Callback() {

            @Override
            public void onStop() {
                super.onStop();
                if (handler != null) {
                    //直接停止当前直播
                    Message.obtain(handler, MSG_START_LIVE_FAIL).sendToTarget();
                    Log.d(TAG, "handler=null!!", true);
                }
            }
        }, handler);
        //录屏授权后，sdk未初始化
        if (liveEngine == null) {
            Log.d(TAG, "allow capture screen but engine is null, and init it...", true);
            initEngine();
        }
        // A second check because initEngine can leave liveEngine null; failing here avoids calling
        // startLive on null.
        if (liveEngine == null) {
            Log.e(TAG, "onActivityResult initEngine failed!!", true);
            Message.obtain(handler, MSG_START_LIVE_FAIL).sendToTarget();
            return;
        }
        // Resets the counter that engine event 1011 fills with live time, so a new stream starts
        // from zero.
        RedPointManager.getInstance().setCount(0);
        //开始录屏
        liveEngine.startLive(buildLiveConfig());
        //一分钟内未开播成功则按开播失败处理
        Log.info(TAG, "start live waiting time begin...", true);
        // 60 * 1000 = 60000 ms; if neither 1002 nor a result-0 response sets LIVING in that time,
        // the timeout message reports a failure.
        handler.sendEmptyMessageDelayed(MSG_START_LIVE_WAITING_TIMEOUT, 60 * 1000);
    }

    /**
     * 开启提示用户"悬浮窗继续直播"的悬浮窗服务
     */
    public void startFloatWindowService() {
        // Does nothing unless LIVING. On Vivo ROMs the overlay permission is not checked: the user
        // only gets a reminder toast, and the permission flag stays true. On other ROMs a missing
        // overlay permission sets the flag false and shows a toast.
        if (!isLiving()) {
            return;
        }
        boolean hasFloatWindowPermission = true;
        //特定机型拿不到悬浮窗权限
        if (RomUtils.isVivo()) {
            int sdkInt = Build.VERSION.SDK_INT;
            // The Android version only chooses which settings path the reminder names.
            if (sdkInt < Build.VERSION_CODES.N_MR1) {
                Toast.makeText(AppContext.getInstance(), "请确认i管家中软件管理 > 悬浮窗权限已经打开\n以获得更好的用户体验", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AppContext.getInstance(), "请确认系统权限管理中悬浮窗权限已经打开\n以获得更好的用户体验", Toast.LENGTH_LONG).show();
            }
        } else if (!PermissionChecker.canDrawOverlays(activity)) {
            hasFloatWindowPermission = false; //我们真正拿不到权限
            UITools.showToastByResId(AppContext.getInstance(), R.string.tip_screen_live_not_float_win_permission, Toast.LENGTH_LONG);
            Log.d(TAG, "not float window permission!!!", true);
        }
        // The service intent takes every extra from the launching intent, including the live flags
        // added just below.
        Intent intent = new Intent(activity, LivingToolFloatWindowService.class);
        if (liveIntent != null) {
            liveIntent.putExtra("key_channel_user_num", RoomUserListController.getInstance().userCount);
            liveIntent.putExtra("key_is_privacy_mode", privacyMode);
            liveIntent.putExtra("key_is_video_open", videoOpen);
            liveIntent.putExtra("key_is_sound_mute", soundMuted);
            liveIntent.putExtra("key_has_float_window_permission", hasFloatWindowPermission);
        }
        intent.putExtras(liveIntent);
        // Android 8.0 and later require startForegroundService for a background start of this
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppContext.getInstance().startForegroundService(intent);
        } else {
            AppContext.getInstance().startService(intent);
        }
        // Removes any pending delayed stop so it cannot kill the service that was just started.
        cancelStopFloatWindow();
        Log.info(TAG, "start service to add float window...", true);
    }

    /**
     * Public entry point; stops the service only if its manager reports it is running.
     */
    public void stopFloatWindow() {
        stopFloatWindowIfRunning();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void destroyInternal() {
        // Teardown order: stop the float window, unregister events, reset the mic queue, drop
        // queued handler messages, cancel the in-flight StartLive TCP request by its tag, destroy
        // chat, stop the capture service while activity is still available as a context, then stop
        // the projection and drop references. The engine is not released here; finishLive and
        // onStartLiveFailed run stopLive before destroy.
        Logger.info(TAG, "destroyInternal");
        stopFloatWindowIfRunning();
        EventBusHelper.unregister(this);
        MicQueueManager.getInstance().resetFirstLoaded();
        handler.removeCallbacksAndMessages(null);
        // Uses the same "StartLive" tag that sendStartLiveRequest sends with, so a late response
        // or timeout no longer reaches this controller.
        TcpHelper.getInstance().cancel("StartLive");
        ChatManager.getInstance().destroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (activity != null) {
                Intent serviceIntent = new Intent(activity, CaptureScreenService.class);
                activity.stopService(serviceIntent);
            }
        }
        liveStateListener = null;
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        this.projectionManager = null;
        this.activity = null;
        // Undoes the stop that init performs on the session manager.
        SessionManager.getInstance().setActive(true);
    }

    /**
     * 手动销毁直播间
     */
    public static void destroy() {
        // Tears down the current instance, then nulls it so the next getInstance starts clean;
        // references held elsewhere still point to the old, torn-down object.
        if (instance != null) {
            instance.destroyInternal();
            instance = null;
        }
    }

    /**
     * Each call flips the flag, applies it to the engine if one exists, tells the listener, shows
     * a toast and reports a click event id chosen by the new state.
     */
    public void toggleVideo() {
        videoOpen = !videoOpen;
        if (liveEngine != null) {
            liveEngine.enableCaptureScreen(videoOpen);
        }
        if (liveStateListener != null) {
            liveStateListener.onFlagChanged(videoOpen);
        }
        String tips = AppResHelper.getString(videoOpen ? R.string.tips_video_on : R.string.tips_video_off);
        UITools.showToast(AppContext.getInstance(), tips, Toast.LENGTH_SHORT);
        if (videoOpen) {
            ClickEventReporter.reportInfo("clk_mob_12_21", null);
        } else {
            ClickEventReporter.reportInfo("clk_mob_12_20", null);
        }
    }

    /**
     * Same pattern as toggleVideo for audio, but no click event is reported.
     */
    public void toggleSound() {
        soundMuted = !soundMuted;
        if (liveEngine != null) {
            liveEngine.muteAudio(soundMuted);
        }
        if (liveStateListener != null) {
            liveStateListener.onPlayingChanged(soundMuted);
        }
        String tips = AppResHelper.getString(soundMuted ? R.string.tips_sound_off : R.string.tips_sound_on);
        UITools.showToast(AppContext.getInstance(), tips, Toast.LENGTH_SHORT);
    }

    /**
     * A one-way setter used by the phone-call privacy path; unlike toggleVideo it shows no toast
     * and reports nothing.
     */
    public void disableVideo() {
        this.videoOpen = false;
        if (liveEngine != null) {
            liveEngine.enableCaptureScreen(videoOpen);
        }
        if (liveStateListener != null) {
            liveStateListener.onFlagChanged(videoOpen);
        }
    }

    /**
     * A one-way mute used with disableVideo on the privacy path; no toast.
     */
    public void muteSound() {
        this.soundMuted = true;
        if (liveEngine != null) {
            liveEngine.muteAudio(soundMuted);
        }
        if (liveStateListener != null) {
            liveStateListener.onPlayingChanged(soundMuted);
        }
    }

    /**
     * finishLive runs first; the activity is then forced to portrait and finished if this instance
     * still holds one.
     */
    public void stopLiveAndFinish() {
        Logger.info(TAG, "stop live and finish activity...");
        AppController.this.finishLive();
        //finish activity
        if (activity != null) {
            Logger.info(TAG, "finish activity...");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.finish();
        }
    }

    /**
     * stopLive must run before destroy, because it reads liveStatus and channelId to send the
     * server stop request, and destroy throws this instance away.
     */
    public void finishLive() {
        Logger.info(TAG, "finish live...");
        //停止直播
        AppController.this.stopLive();
        RoomInfo.getInstance().exitRoom();
        //销毁LivingRoomManager
        destroy();
    }

    /**
     * 进房成功：更新开播用户信息并连接视频；引擎重启后等待进房的开播请求在此补发
     */
    public void enterRoom() {
        // The restart check covers the case where a 1003 event after an engine restart arrived
        // before the room was entered. That event left restartStatus at ENGINE_RESTARTED, and this
        // call is what sends the start-live request.
        Message.obtain(handler, MSG_ENTER_ROOM).sendToTarget();
        if (restartStatus == RestartLiveStatus.ENGINE_RESTARTED) {
            forceStartLiveRequest();
        }
    }

    /**
     * 离开直播间前清除房间与直播状态（直播已停止）
     */
    public void clearRoomState() {
        // Unlike finishLive, this neither stops the engine nor sends a stop request.
        RoomInfo.getInstance().exitRoom();
        destroy();
    }

    /**
     * Ringing and off-hook both count as a call. Privacy mode turns on only when the device is
     * also on Wi-Fi: video and sound are forced off, and an event with code 6 is posted under this
     * class's simple name so other subscribers update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneStateEvent event) {
        boolean privacy = false;
        switch (event.state) {
            case TelephonyManager.CALL_STATE_RINGING: //有电话拨入
                Log.info(TAG, "有电话拨入bc!!", false);
                privacy = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: //电话接通
                Log.info(TAG, "接电话bc!!", false);
                privacy = true;
                break;
        }
        if (NetworkUtil.isWifi(AppContext.getInstance()) && privacy) { //在wifi网络打电话进入隐私模式
            Log.info(TAG, "自动进入隐私模式!!", true);
            disableVideo();
            muteSound();
            EventBus.getDefault().post(new LiveManageEvent(this.getClass().getSimpleName(), 6));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveManageEvent event) {
        // Events tagged with this class's own simple name are skipped, so the code-6 event posted
        // above does not loop back here.
        if (!this.getClass().getSimpleName().equals(event.tag)) {
            // Both codes in each pair toggle rather than set. For example, with video on, an event
            // with code 2 turns it off and a following code 3 turns it back on.
            switch (event.event) {
                case 2:
                case 3:
                    toggleVideo();
                    break;
                case 4:
                case 5:
                    toggleSound();
                    break;
            }
        }
    }

    /**
     * True from event 1002 or a result-0 start response until stopLive, an outage over 30 seconds
     * or a kick-out sets LIVING_STOP.
     */
    public boolean isLiving() {
        return liveStatus == LiveStatus.LIVING;
    }

    private boolean isCdnDisconnected() {
        return restartStatus == RestartLiveStatus.CDN_DISCONNECTED;
    }

    private boolean isEngineRestarting() {
        return restartStatus == RestartLiveStatus.ENGINE_RESTARTING;
    }

    /**
     * 初始化直播SDK
     */
    private void initEngine() {
        //禁止重复初始化SDK
        if (liveEngine != null) {
            // Returns early so a second MSG_INIT_ENGINE or the fallback call in
            // onMediaProjectionReady cannot replace a running engine.
            return;
        }
        // The installed store reports no keys and only logs each key/value pair passed to it.
        CCLiveEngine.setLiveUtils(new StringStore() {
            @Override
            public boolean containsKey(String s) {
                return false;
            }

            @Override
            public void putString(String s, String s1) {
                Logger.info(s, s1);
            }
        });

        Log.info(TAG, "init live engine...", false);
        //设置直播服务器的类型
        LiveConfig liveConfig = new LiveConfig.Builder()
                .setUrlType(CCLiveConstants.URL_TYPE.CC)
                .setCaptureMode(CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE)
                .build();
        // The engine is bound to the activity stored in init, so init must have run before this.
        liveEngine = new CCLiveEngine(activity, liveConfig);
        liveEngine.setPrivacyBitmap(AppResHelper.getBitmap(R.drawable.img_screen_live_privacy_bm));
        //debug
        liveEngine.enableLog(true);
        //换成相应环境的地址
        liveEngine.setDevMode(ServerUrls.debugMode);
        liveEngine.setMLiveCCListener(this);
        try {
            // inScaled false decodes the watermark at its raw pixel size without density scaling;
            // if decoding throws, the app's own bitmap loader supplies it instead.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap watermarkBit = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), R.drawable.game_watermark, options);
            liveEngine.setWaterMark(watermarkBit, 23, 20, 2);
        } catch (Exception e) {
            Logger.warn(TAG, "setWaterMark error", e, new Object[0]);
            liveEngine.setWaterMark(AppResHelper.getBitmap(R.drawable.game_watermark), 23, 20, 2);
        }
        // The engine is told to upload cover images.
        liveEngine.enableUploadCover(true);
    }

    /**
     * 准备直播编码相关参数
     */
    private void applyQualityParams() {
        // scale is the short side over the long side of the activity. For a 1080×2340 activity,
        // scale = 1080 / 2340 ≈ 0.4615. With videoAdaptation on, the SD case gives a height of
        // (int)(864 × 0.4615) = 398, so the encoded frame matches the screen's aspect ratio
        // instead of the fixed 480.
        int width = AppResHelper.getActivityWidth(activity);
        int height = AppResHelper.getActivityHeight(activity);
        float scale = (float) ((width > height ? height : width) * 1.0) / (width > height ? width : height);
        Log.info(TAG, "scale = " + scale, false);
        int video_width_local = 0;
        int video_height_local = 0;
        // This local shadows the field, which is why the result is written back through this.fps
        // at the end.
        int fps = 0;
        int bitRate = 0;
        switch (quality.viewType) {
            case 0://自定义
                // Stored option indices, with -1 meaning nothing has been saved yet.
                int doptionIndex = LiveSettingsStore.getDpiHigh();
                int fpsoptionIndex = LiveSettingsStore.getFpsHigh();
                int bitratoptionIndex = LiveSettingsStore.getKpbHigh();
                String resolution = "";
                if (QualityParamController.isBlueGame()) {
                    // In this branch, any missing index makes all three fall back to the defaults
                    // 0, 1 and 2 together.
                    if (doptionIndex == -1 || fpsoptionIndex == -1 || bitratoptionIndex == -1) {
                        doptionIndex = 0;
                        fpsoptionIndex = 1;
                        bitratoptionIndex = 2;
                    }
                    resolution = ChannelParamOptions.resolutionOptions[doptionIndex];
                    fps = Integer.parseInt(ChannelParamOptions.fpsOptions[fpsoptionIndex]);
                    bitRate = Integer.parseInt(
                            ChannelParamOptions.bitrateOptions[bitratoptionIndex].replace("kpbs", ""));
                } else {
                    int c_doptionIndex = LiveSettingsStore.getDpi();
                    int c_fpsoptionIndex = LiveSettingsStore.getFps();
                    int c_bitratoptionIndex = LiveSettingsStore.getKpb();
                    // The custom option arrays are used when custom quality was chosen or when any
                    // stored high-quality index is missing. A missing custom index then resets all
                    // three to 1, 1 and 4.
                    if (LiveSettingsStore.isQualityCustomChoose()
                            || doptionIndex == -1 || fpsoptionIndex == -1 || bitratoptionIndex == -1) {
                        if (c_doptionIndex == -1 || c_fpsoptionIndex == -1 || c_bitratoptionIndex == -1) {
                            c_doptionIndex = 1;
                            c_fpsoptionIndex = 1;
                            c_bitratoptionIndex = 4;
                        }
                        resolution = ChannelParamOptions.customResolutionOptions[c_doptionIndex];
                        fps = Integer.parseInt(
                                ChannelParamOptions.customFpsOptions[c_fpsoptionIndex]);
                        bitRate = Integer.parseInt(ChannelParamOptions.customBitrateOptions[c_bitratoptionIndex].replace("kpbs", ""));
                    } else {
                        resolution = ChannelParamOptions.resolutionOptions[doptionIndex];
                        fps = Integer.parseInt(
                                ChannelParamOptions.fpsOptions[fpsoptionIndex]);
                        bitRate = Integer.parseInt(ChannelParamOptions.bitrateOptions[bitratoptionIndex].replace("kpbs", ""));
                    }
                }
                // Resolution options have the form width*height and are split on a literal
                // asterisk. Bitrate options have the "kpbs" suffix stripped before parsing, so a
                // malformed entry throws NumberFormatException here.
                String[] rl = resolution.split("\\*");
                video_width_local = Integer.parseInt(rl[0]);
                // With adaptation on, only the width comes from the option string and the height
                // is derived from the screen ratio.
                if (videoAdaptation) {
                    video_height_local = (int) (video_width_local * scale);
                } else {
                    video_height_local = Integer.parseInt(rl[1]);
                }
                Log.info(TAG, "自定义: " + video_width_local + "*" + video_height_local + " - TAG_CUSTOM_Q", false);
                break;
            case 1://SD
                video_width_local = 864;
                if (videoAdaptation) {
                    video_height_local = (int) (video_width_local * scale);
                } else {
                    video_height_local = 480;
                }
                Log.info(TAG, "高清：" + video_width_local + "*" + video_height_local + " - TAG_CUSTOM_Q", false);
                fps = 25;
                bitRate = 1200;
                break;
            case 2://HD
                video_width_local = 1280;
                if (videoAdaptation) {
                    video_height_local = (int) (video_width_local * scale);
                } else {
                    video_height_local = 720;
                }
                Log.info(TAG, "超清：" + video_width_local + "*" + video_height_local + " - TAG_CUSTOM_Q", false);
                bitRate = 2000;
                fps = 25;
                break;
            case 3://FULL HD
                video_width_local = 1280;
                if (videoAdaptation) {
                    video_height_local = (int) (video_width_local * scale);
                } else {
                    video_height_local = 720;
                }
                Log.info(TAG, "蓝光：" + video_width_local + "*" + video_height_local + " - TAG_CUSTOM_Q", false);
                fps = 30;
                bitRate = 3500;
                break;
            case 4:// 1080P
                video_width_local = 1920;
                if (videoAdaptation) {
                    video_height_local = (int) (video_width_local * scale);
                } else {
                    video_height_local = 1080;
                }
                Log.info(TAG, "蓝光：" + video_width_local + "*" + video_height_local + " - TAG_CUSTOM_Q", false);
                fps = 40;
                bitRate = 4000;
                break;
            case 5:
                video_width_local = 1920;
                if (videoAdaptation) {
                    video_height_local = (int) (video_width_local * scale);
                } else {
                    video_height_local = 1080;
                }
                Log.info(TAG, "蓝光：" + video_width_local + "*" + video_height_local + " - TAG_CUSTOM_Q", false);
                fps = 60;
                bitRate = 6000;
                break;
            case 6:
                video_width_local = 1920;
                if (videoAdaptation) {
                    video_height_local = (int) (video_width_local * scale);
                } else {
                    video_height_local = 1080;
                }
                Log.info(TAG, "蓝光：" + video_width_local + "*" + video_height_local + " - TAG_CUSTOM_Q", false);
                fps = 60;
                bitRate = 8000;
                break;
        }
        // An unknown viewType matches no case and leaves every local at zero, so these guards keep
        // the previous size, fps and bitrate.
        if (video_height_local != 0 && video_width_local != 0) {
            videoWidth = video_width_local;
            videoHeight = video_height_local;
        }
        if (fps != 0) {
            this.fps = fps;
        }
        if (bitRate != 0) {
            videoBitrate = bitRate;
        }
    }

    /**
     * 请求录屏授权（5.0以上）
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestScreenCapture() {
        // The result arrives in the activity's onActivityResult with request code 1. If no
        // activity can handle the intent, the exception is only logged.
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        try {
            Log.info(TAG, "开始触发录屏", true);
            activity.startActivityForResult(captureIntent, REQUEST_CODE_SCREEN_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.info(TAG, "触发录屏异常" + e, true);
            e.printStackTrace();
        }
    }

    /**
     * 向服务器请求开启直播
     */
    private void sendStartLiveRequest() {
        // The request carries the title, the push URL captured from engine event 1002, the channel
        // id and a fixed video type. It is sent under the "StartLive" tag so destroyInternal can
        // cancel it, and a timeout posts a start failure and reports "timeout".
        ReportUtils.reportBeginLive(String.valueOf(roomId), "", String.valueOf(channelId));
        Log.info(TAG, "request start live...", true);
        JsonData requestJson = new JsonData();
        try {
            requestJson.mJsonData.put("videotitle", title);
            requestJson.mJsonData.put("videoaddress", pushUrl);
            requestJson.mJsonData.put("cid", channelId);
            requestJson.mJsonData.put("videotype", 4);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), true);
        }
        TcpHelper.getInstance().send("StartLive", (short) 513, (short) 22, requestJson, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short cmd, short seq, JsonData data) {
                Log.info(TAG, "request start live... response:" + data, false);
                onStartLiveResponse(data, cmd, seq);
            }

            @Override
            public void onTimeout(String tag, short cmd, short seq) {
                super.onTimeout(tag, cmd, seq);
                Log.e(TAG, "start live failed!! ----- start live tcp(sid:" + cmd + ",cid:" + seq + ") timeout!", true);
                Message.obtain(handler, MSG_START_LIVE_FAIL).sendToTarget();
                ReportUtils.reportBeginLiveRes("timeout", UserSettings.getLoginUid(), String.valueOf(roomId), String.valueOf(channelId));
            }
        });
    }

    /**
     * The whole response is ignored while pushUrl is empty, so a reply that arrives after stopLive
     * cleared it cannot mark the room as LIVING. Result 0 sets LIVING, resets restartStatus and
     * posts success. Any other result is passed as the message object; for example, 417 reaches
     * onStartLiveFailed, which shows the not-enough-balance text when not yet live.
     */
    private void onStartLiveResponse(JsonData data, short cmd, short seq) {
        if (StringUtils.isNotEmpty(pushUrl)) {
            int result = data.mJsonData.optInt("result");
            if (result == 0) {
                countdownNotifier.stop();
                ClickEventReporter.reportInfo("clk_mob_12_3", null);
                Log.info(TAG, "start live success! ", false);
                liveStatus = LiveStatus.LIVING;
                restartStatus = RestartLiveStatus.INIT;
                Message.obtain(handler, MSG_START_LIVE_SUCCESS).sendToTarget();
            } else {
                Log.e(TAG, "start live failed!! ----- start live tcp(sid:" + cmd + ",cid:" + seq + ") result:" + result + "--->jsonData = "+data.toString(), true);
                ToastUtil.showToastRes(R.string.title_un_validate_during_live);
                Message.obtain(handler, MSG_START_LIVE_FAIL, result).sendToTarget();
            }
            ReportUtils.reportBeginLiveRes(String.valueOf(result), UserSettings.getLoginUid(), String.valueOf(roomId), String.valueOf(channelId));
        }
    }

    /**
     * 向服务器请求关闭直播
     */
    private void sendStopLiveRequest() {
        // Same command pair as the start request but with an empty address. It is sent with no
        // response handler, so its outcome is not observed.
        Log.info(TAG, "request stop live...", false);
        JsonData requestJson = new JsonData();
        try {
            requestJson.mJsonData.put("videotitle", title);
            requestJson.mJsonData.put("videoaddress", "");
            requestJson.mJsonData.put("cid", channelId);
            requestJson.mJsonData.put("videotype", 4);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), true);
        }
        TcpHelper.getInstance().send("StopLive", (short) 513, (short) 22, requestJson, true, null);
    }

    /**
     * 加入排麦
     */
    private void joinMicQueue() {
        // The response is only logged; nothing here depends on it.
        MicQueueManager.getInstance().requestQueue(new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short cmd, short seq, JsonData data) {
                Log.info(TAG, "join mic queue..." + data, true);
            }
        });
    }

    /**
     * 重启直播SDK（CDN断流重连等需要此操作）
     */
    private void restartEngineIfNeeded() {
        // Restarts only when live, online and not already restarting. A skipped attempt is not
        // rescheduled here; the next disconnect event through handleCdnDisconnect schedules
        // another.
        if (!isLiving()) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            Log.d(TAG, "give up \"restart engine...\" --- network isn't Available!!!", true);
            return;
        }
        if (!isEngineRestarting() && liveEngine != null) {
            restartEngine();
        }
    }

    /**
     * Setting ENGINE_RESTARTING and waitingMetaData before stop/start makes the next 1003 event
     * send a new start-live request, or leave it for enterRoom if the room is not entered. User
     * info is pushed first so the restarted stream carries current ids and title.
     */
    private void restartEngine() {
        Log.info(TAG, "restart engine...", true);
        RedPointManager.getInstance().setCount(0);
        restartStatus = RestartLiveStatus.ENGINE_RESTARTING;
        waitingMetaData = true;
        updateLiveUserInfo();
        liveEngine.stopLive();
        //cdn断流/或进行了停止直播,sdk停止后重启
        liveEngine.startLive(buildLiveConfig());
    }

    /*结束直播*/
    private void stopLive() {
        // The engine is stopped, unlinked, released and nulled. The server is told to stop only if
        // status was LIVING, and pushUrl is cleared so late start-live responses are ignored.
        Log.info(TAG, "stop live...", true);
        if (liveEngine != null) {
            liveEngine.stopLive(); // 停止直播
            liveEngine.exitVideoLink();
            liveEngine.release();
            liveEngine = null;
        }
        if (isLiving()) {
            liveStatus = LiveStatus.LIVING_STOP;
            liveStopped = true;
            pushUrl = "";
            sendStopLiveRequest();
        }
    }

    //停止直播悬浮框
    private void stopFloatWindowIfRunning() {
        // Checks the manager's running flag; when it is false, nothing is stopped.
        Log.info(TAG, "stopToolFloatWindowService", true);
        if (LivingToolFloatWindowManager.isServiceRunning()) { //如果运行中了就停止服务
            Log.info(TAG, "stop service & remove float window...", true);
            stopFloatWindowService();
        } else {
            Log.info(TAG, "stop service fail because not run", true);
        }
    }

    /**
     * 更新用户信息到SDK
     */
    private void updateLiveUserInfo() {
        // Dereferences liveEngine without a check, so callers must make sure the engine exists
        // first. The ids are held as strings and converted to ints here.
        int uid = StringUtils.toInt(UInfoController.getInstance().uid);
        int ccid = StringUtils.toInt(UInfoController.getInstance().ccid);
        int eid = StringUtils.toInt(UInfoController.getInstance().eid);
        LiveUserInfo userInfo = new LiveUserInfo();
        userInfo
                .ccid(ccid)
                .uid(uid)
                .eid(eid)
                .context(0)
                .roomId(roomId)
                .channelId(channelId)
                .transformerId(9)
                .captureType(CCLiveConstants.DEFAULT_RETRY_COUNT)
                .record(0)
                .liveType("game")
                .deviceSN(DeviceUtils.getDeviceIdPrefix3())
                .deviceName(DeviceUtils.getManufacturerAndModel())
                .gameType(gameType)
                .liveProxy(RedPointManager.getInstance().getRedPoint())
                .title(title)
                .clientType(CCLiveConstants.PLATFORM)
                .src(CCLiveConstants.RECORD_APP_NAME);
        JSONObject json = userInfo.getJson();
        if (json != null) {
            liveEngine.setUserInfo(json);
            Log.info(TAG, "set live user info... " + json, true);
        } else {
            Log.d(TAG, "set live user info, but json is null!!!", true);
        }
    }

    /**
     * 更新直播title（开播过程中）
     */
    private void updateLiveTitle() {
        // Called when an ObjectIntHolder event with number 4 changes the title; it has no effect
        // when there is no engine.
        Log.info("TAG_DEBUG_TITLE_ED", "updateTitle title = " + title, true);
        if (liveEngine != null) {
            liveEngine.setLiveTitle(title);
        }
    }

    /**
     * cdn断流，重连机制
     */
    private void handleCdnDisconnect() {
        // Each disconnect within 30000 ms of the first one replaces any pending restart with a new
        // one 3000 ms out. For example, drops at t=0 s and t=12 s each schedule a restart, while a
        // drop at t=31 s stops the live and closes the room. The 1003 metadata event resets
        // cdnDisconnectTime, so a recovered stream starts a fresh 30-second window.
        long now = System.currentTimeMillis();
        if (cdnDisconnectTime != 0L) {
            if (now - cdnDisconnectTime <= 30000) { //每隔3秒尝试重连,30s内未恢复就结束播
                restartStatus = RestartLiveStatus.CDN_DISCONNECTED;
                handler.removeMessages(MSG_RESTART_ENGINE);
                handler.sendEmptyMessageDelayed(MSG_RESTART_ENGINE, 3000);
            } else {
                liveStatus = LiveStatus.LIVING_STOP;
                UITools.showToastByResId(AppContext.getInstance(), R.string.tip_live_exception_failed, Toast.LENGTH_LONG);
                handler.sendEmptyMessage(MSG_STOP_LIVE);
            }
        } else {
            restartStatus = RestartLiveStatus.CDN_DISCONNECTED;
            cdnDisconnectTime = now;
            handler.removeMessages(MSG_RESTART_ENGINE);
            handler.sendEmptyMessageDelayed(MSG_RESTART_ENGINE, 3000);
        }
    }

    /**
     * 被踢出频道
     */
    private void onKillOutChannel() {
        // Ends the live and finishes the activity whether or not streaming had started.
        Log.info(TAG, "killOutChannel() ---  while living", true);
        stopLiveAndFinish();
    }

    /**
     * 被顶号（其他地方登录）
     */
    private void onKillOutByOther() {
        // While live, the room is closed through the controller manager. While preparing, the live
        // is stopped and the activity finished. Both paths show the same kicked-out toast.
        if (isLiving()) {
            liveStatus = LiveStatus.LIVING_STOP;
            Log.info(TAG, "killOutByOther() --- while living", true);
            UITools.showToastByResId(AppContext.getInstance(), R.string.tip_live_preview_be_kill_out, Toast.LENGTH_LONG);
            liveControllerManager.closeRoom();
            Log.info(TAG, "killOutByOther", true);
        } else {
            Log.info(TAG, "killOutByOther() --- while preparing live", true);
            UITools.showToastByResId(AppContext.getInstance(), R.string.tip_live_preview_be_kill_out,Toast.LENGTH_LONG);
            AppController.this.stopLiveAndFinish();
        }
    }

    /**
     * 直播管理控制器关闭房间
     */
    public void closeRoom() {
        // Null-safe, unlike the internal closeRoom calls.
        if (liveControllerManager != null) {
            liveControllerManager.closeRoom();
        }
    }

    /**
     * 直播管理控制器处理(房间关闭)后的回调
     */
    public void onRoomClosed(boolean isActiveDestroy) {
        //隐藏
        if (LivingToolFloatWindowManager.isFloatViewCreated()) {
            // Resets the float window view if it was created, before any stop.
            LivingToolFloatWindowManager.resetFloat();
        }
        // Only an active destroy stops the engine and notifies the server.
        if (isActiveDestroy) {
            //停止直播
            AppController.this.stopLive();
        }
    }

    /**
     * Number 4 carries the new title as the holder's tag; other numbers are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ObjectIntHolder holder) {
        //更新房间Title
        if (holder.number == 4) {
            title = (String) holder.tag;
            updateLiveTitle();
        }
    }

    /**
     * 登录成功回调，更新开播用户信息
     */
    public void onLogin() {
        //此时account不为空，尝试更新用户信息
        if (LoginManager.getInstance().isLoggedIn()) {
            // Pushes fresh user info to an existing engine. With room and channel known, it also
            // arms waitingMetaData and asks for a restart. restartEngineIfNeeded acts only while
            // LIVING, so the restart happens only during a live broadcast.
            Log.info(TAG, "login...", true);
            if (liveEngine != null) {
                updateLiveUserInfo();
            }
            if (roomId != 0 && channelId != 0 && liveEngine != null) {
                waitingMetaData = true;
                Message.obtain(handler, MSG_RESTART_ENGINE).sendToTarget();
            }
            SessionManager.getInstance().stop();
        }
    }

    /**
     * （开始直播）失败的回调
     */
    private void onStartLiveFailed(Message msg) {
        // With no listener, only the timeout is removed. While LIVING, the failure means
        // reconnection failed, so the room is closed. Otherwise the code comes from msg.obj, or 0
        // when it is absent: 16 adds a toast, and known codes map to error texts. The listener is
        // notified and the singleton is always destroyed in finally.
        if (null != liveStateListener) {
            if (isLiving()) {
                liveControllerManager.closeRoom();
                Log.info(TAG, "重连失败，出结束页面", true);
            } else {
                try {
                    int code = 0;
                    if (msg.obj != null) {
                        code = (int) msg.obj;
                    }
                    if (16 == code) {
                        UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.title_un_validate), Toast.LENGTH_SHORT);
                    }
                    // Status is not LIVING on this path, so stopLive only releases the engine and
                    // sends no server stop request.
                    stopLive();
                    String errMsg = "";
                    switch (code) {
                        case 403: //被加黑名单
                            errMsg = AppResHelper.getString(R.string.text_live_black);
                            break;
                        case 400: //访问接口的地址错误
                            errMsg = AppResHelper.getString(R.string.text_live_invalid);
                            break;
                        case 417: //开播钱不够
                            errMsg = AppResHelper.getString(R.string.text_live_not_enough);
                            break;
                        case 420: //未实名认证
                            errMsg = AppResHelper.getString(R.string.text_live_no_real_name);
                            break;
                        case 419: //未满18岁
                            errMsg = AppResHelper.getString(R.string.text_live_less_than_18);
                            break;
                        case 500: //服务器端问题，无法请求
                            errMsg = AppResHelper.getString(R.string.text_live_server_error);
                            break;
                        default:
                            errMsg = "";
                            break;
                    }
                    liveStateListener.onStateChanged(code, errMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onMsgStartLiveFail = " + e.toString(), true);
                } finally {
                    destroy();
                }
            }
        }
        handler.removeMessages(MSG_START_LIVE_WAITING_TIMEOUT);
    }

    /**
     * 配置直播参数
     * <p>分辨率/朝向/码率/fps/重试等</p>
     */
    public LiveConfig2 buildLiveConfig() {
        // 保证宽大于高
        if (activityWidth < activityHeight) {
            // Swaps the pair so the input size is given long side first; for example, 1080×2340
            // becomes 2340×1080.
            int tmp = activityWidth;
            activityWidth = activityHeight;
            activityHeight = tmp;
        }

        // Portrait orientation, density dpi and a single retry are fixed here; the projection is
        // attached only when one exists.
        LiveConfig2.LiveConfigBuilder builder = new LiveConfig2.LiveConfigBuilder();
        builder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        builder.setInputSizeAndDpi(activityWidth, activityHeight, AppResHelper.getDensityDpi());
        builder.setMaxRetries(1);
        builder.setMatchVideoSizeWithScreen(true);
        /*
         * 通过录屏获得帧数据
         */
        if (mediaProjection != null) {
            builder.setMediaProjection(mediaProjection);
        }
        // The size, fps and bitrate chosen in applyQualityParams are applied after build and
        // override any size the builder derived.
        LiveConfig2 cfg = builder.build();
        //根据清晰度选择结果，设置不同的视频分辨率
        cfg.setVideoSize(videoWidth, videoHeight);
        //根据清晰度选择结果，设置不同的视频编码帧数
        cfg.setFps(fps);
        //设置码率
        cfg.setVideoBitrate(videoBitrate);
        return cfg;
    }

    /**
     * The first call fixes the elapsedRealtime value, and later calls return it unchanged.
     */
    public long getStartTime() {
        if (startTime == 0L) {
            startTime = SystemClock.elapsedRealtime();
        }
        return startTime;
    }

    /**
     * 提示用户关闭心愿单自动上麦功能
     */
    public void showWishMicTips() {
        // Needs a non-null activity for the dialog. Cancel only dismisses; confirm turns off the
        // wish effect if that controller is registered, then closes the room.
        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(activity);
        UITools.showDialogWithButtons(dialog, null, AppResHelper.getString(R.string.text_anchor_wish_live_mic_tips),
                AppResHelper.getString(R.string.text_anchor_wish_live_mic_tips_cancel), new AbsDebounceOnClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        dialog.dismiss();
                        BehaviorLog.logClick("com/netease/ccrecordlive/controller/living/LivingRoomManager", "onSingleClick", "1175", v);
                    }
                }, AppResHelper.getString(R.string.text_anchor_wish_live_mic_tips_confirm), new AbsDebounceOnClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        WishPlayController wishPlayController = (WishPlayController) liveControllerManager.getController("roomcontroller.WishPlayController");
                        if (wishPlayController != null) {
                            wishPlayController.setWishEffect(false);
                        }
                        dialog.dismiss();
                        liveControllerManager.closeRoom();
                        BehaviorLog.logClick("com/netease/ccrecordlive/controller/living/LivingRoomManager", "onSingleClick", "1180", v);
                    }
                }, true);
    }

    /**
     * Every code except 1007 and 1008 is reported on a cached pool thread, because the inner
     * switch has only a default branch. Codes that are errors while live go through
     * handleCdnDisconnect. Before going live they post a start failure with eid as the code.
     */
    @Override
    public void onEvent(final int code, int eid, int con, Object object) {
        if (code != 1008 && code != 1007) {
            switch (code) {
                default://上报sdk状态码
                    ThreadPool.executeCached(new Runnable() {
                        @Override
                        public void run() {
                            ReportUtils.reportMliveSdkRes("game", String.valueOf(code), String.valueOf(0));
                        }
                    });
                    break;
            }
        }
        Logger.info(TAG, "开播过程中sdk返回码 onLiveMsgNew: " + code);
        switch (code) {
            case -4004:
                Log.e(TAG, (isLiving() ? "" : "start live failed!! ----- ") + "[onLiveEvent-" + code + "] live cdn disconnected!", true);
                if (isLiving()) {
                    // Only the CDN-disconnect code starts the outage countdown; the other stream
                    // and codec errors go straight to the reconnect logic.
                    countdownNotifier.start();
                    handleCdnDisconnect();
                } else {
                    Message.obtain(handler, MSG_START_LIVE_FAIL, eid).sendToTarget();
                }
                break;
            case -4002:
                Log.e(TAG, (isLiving() ? "" : "start live failed!! ----- ") + "[onLiveEvent-" + code + "] live stream created error!", true);
                if (isLiving()) {
                    handleCdnDisconnect();
                } else {
                    Message.obtain(handler, MSG_START_LIVE_FAIL, eid).sendToTarget();
                }
                break;
            case -4016:
            case -4009:
            case -4008:
            case -4006:
            case -4005:
            case -4003:
                Log.e(TAG, "[onLiveEvent-" + code + "] live media codec error!", true);
                if (isLiving()) {
                    handleCdnDisconnect();
                } else {
                    Message.obtain(handler, MSG_START_LIVE_FAIL, eid).sendToTarget();
                }
                break;
            case -4017:
            case -4015:
            case -4014:
            case -4013:
            case -4010:
            case -4007:
                // These codes fail the start unconditionally; if already live, onStartLiveFailed
                // closes the room.
                ToastUtil.showToast(AppContext.getInstance(), "开播异常，请重新开播", Toast.LENGTH_LONG);
                Log.e(TAG, "[onLiveEvent-" + code + "] live error!", true);
                Message.obtain(handler, MSG_START_LIVE_FAIL, eid).sendToTarget();
                break;
            case 1005: //麦克风被占用
                Log.e(TAG, "[onLiveEvent-" + code + "] live error!", true);
                ToastUtil.showToast(AppContext.getInstance(), "麦克风被占用", Toast.LENGTH_LONG);
                break;
            case 1002:
                // A reconnect after a drop is marked CDN_CONNECTED. Any connect records the push
                // URL and sets LIVING, which satisfies the 60-second timeout check.
                if (isLiving() && isCdnDisconnected()) {
                    Log.info(TAG, "[onLiveEvent-" + code + "] live cdn reconnected!  [title] " + title + ", [address] " + object, true);
                    restartStatus = RestartLiveStatus.CDN_CONNECTED;
                } else {
                    Log.info(TAG, "[onLiveEvent-" + code + "] live cdn connected!  [title] " + title + ", [address] " + object, true);
                }
                // A non-string payload leaves pushUrl empty, and onStartLiveResponse then ignores
                // the server's answer.
                this.pushUrl = object instanceof String ? String.valueOf(object) : "";
                liveStatus = LiveStatus.LIVING;
                break;
            case 1001:
                Log.info(TAG, "[onLiveEvent-" + code + "] live stream created success!", true);
                break;
            case 1003:
                Log.info(TAG, "[onLiveEvent-" + code + "] live send meta data success!", true);
                // Metadata sent means the stream is up again, so the outage window is cleared.
                cdnDisconnectTime = 0L;
                // Only the first 1003 after a start or restart acts. On a first start the request
                // is sent at once. After a restart it is sent only if the room is already entered;
                // otherwise restartStatus stays ENGINE_RESTARTED and enterRoom sends it.
                if (waitingMetaData) {
                    boolean isEngineRestarting = isEngineRestarting();
                    waitingMetaData = false;
                    restartStatus = RestartLiveStatus.ENGINE_RESTARTED;
                    if (isEngineRestarting) {
                        if (RoomInfo.getInstance().isEntered()) {
                            Log.info(TAG, "restart engine success, then 'reqStartLive()'...", true);
                            restartStatus = RestartLiveStatus.START_LIVE_REQUESTING;
                            sendStartLiveRequest();
                        } else {
                            Log.d(TAG, "waiting for enter room success, then 'reqStartLive()'...", true);
                        }
                    } else {
                        Log.info(TAG, "start engine success, then 'reqStartLive()'...", true);
                        restartStatus = RestartLiveStatus.START_LIVE_REQUESTING;
                        sendStartLiveRequest();
                    }
                }
                break;
            case 1011: //直播时长统计回调
                // The payload fills the red point manager with live time, a validity flag and a
                // count, then notifies its listeners. A live time of 0 triggers a toast posted to
                // the main thread.
                if (object instanceof JSONObject) {
                    JSONObject data = (JSONObject) object;
                    Logger.info(TAG, "直播时长:" + data);
                    int livetime = data.optInt("livetime");
                    RedPointManager.getInstance().setCount(livetime);
                    RedPointManager.getInstance().setCancelled(data.optBoolean("valid"));
                    RedPointManager.getInstance().setRetryCount(data.optInt("uv"));
                    RedPointManager.getInstance().notifyListeners();
                    if (livetime == 0) {
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(AppContext.getInstance(), "网络不稳定，可能导致观看人数统计异常~", Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty; required by EventListener.
     */
    @Override
    public void onResolutionChanged(int newWidth, int newHeight) {

    }

    /**
     * Empty; required by EventListener.
     */
    @Override
    public void onEncoderConfigChanged(int vb, int minVb, int maxVb, int vw, int vh, int fps, boolean useHardware, int vbps) {

    }

    /**
     * Must be called before any path that closes the room, since those call the manager directly.
     */
    public void setLiveControllerManager(LiveControllerManager liveControllerManager) {
        this.liveControllerManager = liveControllerManager;
    }

    /**
     * 检测状态，重新请求开播
     */
    public void forceStartLiveRequest() {
        // Public and unconditional: whatever the current state, it marks the request as pending
        // and sends it; the branch only changes the log line.
        if (restartStatus == RestartLiveStatus.ENGINE_RESTARTED) {
            Log.info(TAG, "sdk重启完成", true);
        } else {
            Log.info(TAG, "sdk其他情况...强制请求", true);
        }
        restartStatus = RestartLiveStatus.START_LIVE_REQUESTING;
        sendStartLiveRequest();
    }

    /**
     * If the service's running flag is false, the stop is retried after 500 ms through
     * stopFloatRunnable. It keeps retrying until the flag becomes true or cancelStopFloatWindow
     * removes the runnable.
     */
    public static void stopFloatWindowService() {
        Log.info(TAG, "stopFloatWindowService", true);
        if (LivingToolFloatWindowService.running) {
            doStopFloatWindowService();
        } else {
            MainThreadHandler.postDelayed(stopFloatRunnable, 500);
        }
    }

    /**
     * Stops the service through the application context, so it works after the activity is gone.
     */
    private static void doStopFloatWindowService() {
        Log.info(TAG, "doStopFloatWindowService", true);
        AppContext.getInstance().stopService(new Intent(AppContext.getInstance(), LivingToolFloatWindowService.class));
    }

    /**
     * Besides removing the pending retry, it clears the service's running flag under the service
     * class lock, so a later stopFloatWindowService waits until that flag is set true again.
     */
    public static void cancelStopFloatWindow() {
        MainThreadHandler.removeCallbacks(stopFloatRunnable);
        synchronized (LivingToolFloatWindowService.class) {
            LivingToolFloatWindowService.running = false;
        }
    }

}
