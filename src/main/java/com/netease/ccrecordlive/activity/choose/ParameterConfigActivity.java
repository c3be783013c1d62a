/*
 * Runs the pre-live screen for screen projection: it binds ScreenLiveService on create and
 * registers itself as the service's listener once connected. When request 100 returns OK, the
 * returned connection info is stored on this activity's intent. syncScreenLiveState then either
 * asks for screen-capture consent (request 101) under a loading dialog or, if the service timer is
 * already running, shows the running state. Granted consent starts the service with that info and
 * the consent data. Service callbacks close dialogs and switch the UI between started and stopped,
 * and onDestroy stops the service and unbinds.
 */
package com.netease.ccrecordlive.activity.choose;

import com.netease.ccrecordlive.controller.fans.FansBadgeController;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.window.WindowUtils;
import com.netease.cc.utils.update.UpdateManager;
import com.netease.cclive.projectionscreen.service.ScreenLiveService;
import com.netease.cclive.projectionscreen.ui.dialogfragment.CommonConfirmDialogFragment;
import com.netease.cclive.projectionscreen.ui.dialogfragment.LoadingDialogFragment;
import com.netease.cclive.projectionscreen.utils.TimeUtils;
import com.netease.cclive.projectionscreen.utils.ToastUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.controller.UIParameterConfigController;
import com.netease.ccrecordlive.activity.choose.widget.SettingGLSurfaceView;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.TopBarChannelChoose;
import com.netease.ccrecordlive.activity.login.KickedOutActivity;
import com.netease.ccrecordlive.activity.main.ExitAppOnDoubleClickActivity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 直播前准备界面
 */
public class ParameterConfigActivity extends ExitAppOnDoubleClickActivity implements ScreenLiveService.ScreenLiveListener {

    private final static String TAG = "ParameterConfigActivity";

    private SettingGLSurfaceView settingView;
    private SettingGLSurfaceView.OnSurfaceCreatedListener settingCallback;

    private boolean firstResume = true;     //用来判断初始化逻辑只做一次

    /**
     * 记录直播的状态 -1 未开始， 0 开始中 1 已停止
     */
    private int liveState = -1;

    /**
     * 直播时长，启动录屏服务时传入
     */
    private TimeUtils.TimeFormatResult liveTime;

    /**
     * Loading dialog shown while waiting for capture consent; it is dismissed on denial, on any
     * service event or error, and on destroy.
     */
    private LoadingDialogFragment projectionTask = null;

    private ScreenLiveService screenLiveService;

    /**
     * Dialog for service errors; any open one is dismissed before a new error shows another.
     */
    private CommonConfirmDialogFragment prepareDialog;

    private UIParameterConfigController liveStartUi;
    private TopBarChannelChoose topBar;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted with a one second delay in onResume and removed in onPause, so the playback tip
     * appears only if the screen stays resumed that long.
     */
    private final Runnable refreshTopBarRunnable = this::refreshTopBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();

        setContentView(R.layout.win_layout_parameter_config);
        liveStartUi = new UIParameterConfigController(this);
        liveStartUi.initViews(findViewById(R.id.win_layout));
        topBar = (TopBarChannelChoose) findViewById(R.id.top_bar);
        // Called after setContentView because it looks up the layout_tabcontent container.
        addSettingView();

        Logger.info(TAG, "开始 bindScreenLiveService");
        // The connection's onServiceConnected fills screenLiveService; until then
        // syncScreenLiveState does nothing.
        bindService(new Intent(this, ScreenLiveService.class), serviceConnection, BIND_AUTO_CREATE);

        WindowUtils.setup(this, null);
    }

    private void setTranslucentStatus() {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // The translucent-status flag is ORed into the window's current layout params, leaving the
        // other flags as they are.
        winParams.flags |= bits;
    }

    private void addSettingView() {
        final String url = AppSettings.getConfigString();
        // The setting view is added only when the config string is empty, and it lives only until
        // its surface is created. The callback then removes it from the container and clears both
        // references, posted to the UI thread because views may only be changed there.
        if (StringUtils.isEmpty(url)) {
            settingCallback = new SettingGLSurfaceView.OnSurfaceCreatedListener() {

                @Override
                public void onSurfaceCreated() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (settingView != null) {
                                FrameLayout settingContainer = (FrameLayout) findViewById(R.id.layout_tabcontent);
                                if (settingView != null) {
                                    settingContainer.removeView(settingView);
                                    settingView = null;
                                }
                            }
                            settingCallback = null;
                        }
                    });
                }
            };

            FrameLayout settingContainer = (FrameLayout) findViewById(R.id.layout_tabcontent);
            if (settingView == null) {
                settingView = new SettingGLSurfaceView(this, settingCallback);
            }
            settingContainer.addView(settingView);
        }
    }

    private void startCaptureScreen(String tempMsg) {
        Logger.info(TAG, "startCaptureScreenIntent");
        MediaProjectionManager mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // Any earlier loading dialog is dismissed first, so projectionTask only refers to the
        // dialog shown below.
        if (projectionTask != null) {
            projectionTask.dismissDialog();
        }

        // Asks the system for screen-capture consent; the answer arrives in onActivityResult under
        // request code 101.
        startActivityForResult(
                mMediaProjectionManager.createScreenCaptureIntent(),
                101
        );

        projectionTask = LoadingDialogFragment.newInstance(tempMsg).show(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.info(TAG, "绑定ScreenLiveService 返回码: " + requestCode + ", data: " + data);
        if (100 == requestCode) {
            if (RESULT_OK == resultCode) {
                // The connection info is copied onto this activity's own intent because
                // startScreenLiveService reads it from there.
                Parcelable connectInfo = data.getParcelableExtra("connectInfo");
                getIntent().putExtra("connectInfo", connectInfo);
                //投屏连接界面返回，直接开始投屏
                syncScreenLiveState();
            }
        } else if (101 == requestCode) {
            // Granted consent starts the service with isRetry false, forwarding the consent result
            // code and data.
            if (resultCode == Activity.RESULT_OK) {
                //点击开始投屏按钮，直接开始投屏
                startScreenLiveService(resultCode, false, data);
            } else {
                Logger.info(TAG, "请授予录屏权限: resultCode: " + resultCode + ", requestCode: " + requestCode + ", data: " + data);
                ToastUtils.showToast("请授予录屏权限");
                // A denial closes the loading dialog. Consent is not requested again here.
                if (projectionTask != null) {
                    projectionTask.dismissDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user is logged out, the kicked-out screen is launched and the rest of onResume
        // is skipped, including the top bar tip.
        if (checkKickedOut()) {
            Logger.info(TAG, "checkNeedShowKickedOut:true");
            return;
        }
        liveStartUi.onResume();
        boolean showUpdateDialog;
        // The update check runs only on the first resume; the badge dialog is skipped whenever the
        // pending-version dialog was shown.
        if (firstResume) {
            Logger.info("TAG_DEBUG_APP_UPDATE", "参数配置页 检查是否有新版本");
            UpdateManager updateManager = UpdateManager.getInstance();
            if (updateManager.updateChecker != null) {
                showUpdateDialog = updateManager.updateChecker.showPendingVersionDialog(true);
            } else {
                showUpdateDialog = false;
            }
        } else {
            showUpdateDialog = false;
        }
        if (!showUpdateDialog) {
            // Enabled here and disabled in onStop, so the badge controller is active only while
            // this screen is visible.
            FansBadgeController.getInstance().setEnabled(true);
            FansBadgeController.getInstance().showBadgeSetDialogIfNeeded();
        }
        mainHandler.postDelayed(refreshTopBarRunnable, 1000);
        firstResume = false;
    }

    private void refreshTopBar() {
        topBar.showPlaybackTip();
    }

    private boolean checkKickedOut() {
        if (!UserSettings.isLoggedIn() && !UserSettings.isLoginState()) {
            if ((AppContext.getInstance().currentActivity instanceof KickedOutActivity)) {
                return false;
            }
            KickedOutActivity.launch(this);
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        liveStartUi.onPause();
        FansBadgeController.getInstance().setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(refreshTopBarRunnable);
        topBar.dismissPlaybackTip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the service a stop intent before unbinding from it.
        stopScreenLiveService();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        if (projectionTask != null) {
            projectionTask.dismissDialog();
        }
        liveStartUi.destroy();
        // Clears every pending post on the handler, including the top bar refresh.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void syncScreenLiveState() {
        if (screenLiveService != null) {
            int stateType = screenLiveService.getTimerState();
            Logger.info(TAG, "当前录屏服务状态 getScreenLiveState() " + stateType);
            // Timer state 0 leads to a fresh start through capture consent. Any other state takes
            // the elapsed time from the service and shows the running UI without asking again.
            // Both branches set liveState to 0 (started).
            if (stateType == 0) {
                liveState = 0;
                startCaptureScreen("开播中...");
            } else {
                liveTime = screenLiveService.getElapsedTime();
                liveState = 0;
                Logger.info(TAG, "已经初始化完成 curChooseGame" + liveTime);

                liveStartUi.showErrorState(true);
            }
        }
    }

    private void startScreenLiveService(int resultCode, boolean isRetry, Intent data) {
        Intent intent = new Intent(this, ScreenLiveService.class);
        intent.setAction("action_start");

        // Extras passed to the service: orientation 1, source "game_projection", the stored
        // connection info, the last elapsed time (null until one is read), the retry flag and the
        // consent result code.
        intent.putExtra("orientation", 1);
        intent.putExtra("from_where", "game_projection");
        intent.putExtra("connect_info", (Parcelable) getIntent().getParcelableExtra("connectInfo"));
        intent.putExtra("live_time", liveTime);
        intent.putExtra("is_retry", isRetry);
        intent.putExtra("projection_result_code", resultCode);

        // The consent data's extras are copied in last, so a key of the same name would replace
        // one set above.
        intent.putExtras(data);

        startService(intent);
    }

    private void stopScreenLiveService() {
        Logger.debug(TAG, "stopScreenLiveService from activity by stop intent", true);
        ScreenLiveService.sendStopIntent(this);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "on ScreenLiveService connected");
            ScreenLiveService.ServiceBinder binder = (ScreenLiveService.ServiceBinder) service;
            // Registers this activity for the service callbacks below before storing the service.
            binder.setActivityListener(ParameterConfigActivity.this);
            screenLiveService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "on ScreenLiveService disconnected");
            screenLiveService = null;
        }
    };

    @Override
    public void onEventRunOnUiThread(Runnable runnable) {
        // Runs the runnable on the main thread through an RxAndroid worker with no delay.
        AndroidSchedulers.mainThread().createWorker().schedule(runnable::run, 0L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onLiveEvent(int event) {

        Logger.debug(TAG, "on sdk " + event + " event happened, goto live start ui, hide prepare dialog");

        if (projectionTask != null) {
            projectionTask.dismissDialog();
        }

        if (prepareDialog != null) {
            prepareDialog.dismissDialog();
        }

        // Any service event closes both dialogs and shows the started state.
        liveStartUi.showErrorState(true);
    }

    @Override
    public void onLiveError(int code) {

        Logger.info(TAG, "on sdk " + code + " event happened");

        if (projectionTask != null) {
            projectionTask.dismissDialog();
        }

        if (prepareDialog != null) {
            prepareDialog.dismissDialog();
        }

        // Code -100 stops without the network-check dialog; every other code shows it.
        if (code != -100) {
            prepareDialog = CommonConfirmDialogFragment.newInstance(1, "请检查电脑和手机网络是否同一地址", "", "", getString(R.string.text_i_know), null).show(getSupportFragmentManager());
        }

        Logger.info(TAG, "goto live stop ui, hide prepare dialog");

        if (screenLiveService != null) {
            // The elapsed time is read before the stop, so a later start passes it on as
            // live_time.
            liveTime = screenLiveService.getElapsedTime();
        }

        Logger.info(TAG, "force stop screen live sdk service from activity");
        stopScreenLiveService();

        // liveState 1 means the stopped UI is already shown; the stop intent is still sent on each
        // error, but the UI switch and state change happen only once.
        if (liveState == 1) {
            return;
        }

        liveStartUi.showErrorState(false);

        liveState = 1;
    }

    @Override
    public void onNetworkChanged(String networkSsid, String networkOfScreenLive) {
        // Shows a dialog naming both network values the service reported, the current one and the
        // projection's.
        CommonConfirmDialogFragment.newInstance(2, getString(R.string.text_wifi_not_the_same), getString(R.string.text_reset_wifi_info, networkSsid, networkOfScreenLive), "", getString(R.string.text_i_know), null).show(getSupportFragmentManager());
    }

    /**
     * Elapsed-time updates are not used here; liveTime is read from the service only during sync
     * and on error.
     */
    @Override
    public void onTimeChanged(TimeUtils.TimeFormatResult time) {

    }
}
