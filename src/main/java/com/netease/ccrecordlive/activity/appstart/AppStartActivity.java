/*
 * Launch screen that decides where the app goes after start. onCreate either finishes at once for
 * a task brought to front or runs initApp, which records the start mode and prepares directories,
 * login views and update checks. onResume shows the privacy dialog until it is agreed, or requests
 * permissions, and the agreed paths lead to scheduleSwitch. scheduleSwitch opens the TCP
 * connection and calls switchActivity after three seconds. LoginEvent and ValueEvent from EventBus
 * can also call switchActivity, which opens the main entry, the login screen or the login loading
 * view.
 */
package com.netease.ccrecordlive.activity.appstart;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.cc.common.dialog.UserPrivacyDialogFragment;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.rollout.RolloutGate;
import com.netease.cc.crash.AppDump;
import com.netease.cc.crash.BuglyReporter;
import com.netease.cc.cui.dialog.AlertDialog2;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.lifecycle.DialogListener;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.utils.AppConfigHelper;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.InputMethodLeakFixer;
import com.netease.cc.utils.LaunchFlagUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.UMengUtils;
import com.netease.cc.utils.dialog.DialogHelper;
import com.netease.cc.utils.statusbar.StatusBarUtil;
import com.netease.cc.utils.window.WindowUtils;
import com.netease.cc.utils.window.callback.WindowSetupCallback;
import com.netease.cc.utils.update.UpdateManager;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.LoginActivity;
import com.netease.ccrecordlive.activity.main.LiveEntryHelper;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.application.AppStartup;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.CcDirectories;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;
import com.netease.ccrecordlive.controller.login.event.ValueEvent;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppStartActivity extends FragmentActivity implements DialogListener {

    /**
     * Cleared by the first switchActivity call. While true, ValueEvent is ignored and LoginEvent
     * is ignored for a logged-in user, which leaves the decision to the delayed switch.
     */
    private boolean firstLaunch = true;
    /**
     * Set after the first checkAndRequest call, whatever it returns, so onResume and
     * continueAfterPrivacy ask for permissions at most once per instance.
     */
    private boolean permissionRequested = false;
    // 切换只安排一次：权限页返回的 onResume 与权限提示框按钮都会请求切换
    private boolean switchScheduled = false;
    /**
     * Bound to the looper of the thread that creates the activity. It holds the delayed switch,
     * which onDestroy removes so it cannot run after the activity is gone.
     */
    private final android.os.Handler switchHandler = new android.os.Handler();
    /**
     * Handed over through onDialogAction and dismissed in onPause if still showing.
     */
    private AlertDialog2 permissionDialog;
    /**
     * Kept so onPause can dismiss the privacy dialog by its class simple name; onResume shows it
     * again if agreement is still missing.
     */
    private UserPrivacyDialogFragment pageTracker;
    /**
     * Stays null when onCreate finishes early, which is why switchActivity checks it.
     */
    private AppStartLoginHelper loginHelper;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        Intent preIntent = getIntent();
        // A task brought to front, or a launch that needs relaunching, finishes without initApp,
        // so no EventBus registration, login views or start mode are set up.
        if (preIntent != null && ((preIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                || LaunchFlagUtil.isReLaunchNeeded(preIntent))) {
            Log.i("AppStart", "redirectTo FLAG_ACTIVITY_BROUGHT_TO_FRONT", true);
            finish();
        } else {
            setContentView(R.layout.activity_start);
            initApp();
        }

        // Runs in both branches, including when the activity is already finishing.
        WindowUtils.setupWindow(this, new WindowSetupCallback() {
            @Override
            public void onSetupWindow() {
                StatusBarUtil.setStatusBarColor(AppStartActivity.this,
                        ContextCompat.getColor(AppContext.getInstance(), R.color.main_top_bar),
                        true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.onResume(this);
        // Three cases: without agreement the privacy dialog is shown; with agreement and
        // permissions still needed they are requested once; otherwise the switch is scheduled.
        // Returning from a permission page reaches the last case because permissionRequested is
        // then true.
        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            pageTracker = UserPrivacyDialogFragment.newInstance(this);
            DialogHelper.showFragmentIfAbsent(this, getSupportFragmentManager(), pageTracker);
        } else if (AppSettings.isUserAgreeAgreementInAppStart() && PermissionChecker.needRequestPermission() && !permissionRequested) {
            // A true result schedules the switch at once. Otherwise the switch comes from the
            // prompt's button through onResumePermissionClick, or from a later onResume.
            if (PermissionChecker.checkAndRequest(this,
                    AppStartState.getState() == 1,
                    hashCode(),
                    AppResHelper.getString(R.string.txt_storgae_phonestate_for_app_start),
                    this::onResumePermissionClick)) {
                scheduleSwitch();
            }
            permissionRequested = true;
        } else {
            scheduleSwitch();
        }
    }

    private void onResumePermissionClick(View view) {
        scheduleSwitch();
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/appstart/AppStartActivity", "onClick", "119", view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pageTracker != null) {
            DialogHelper.dismissFragment(this, pageTracker.getClass().getSimpleName());
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        UMengUtils.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        switchHandler.removeCallbacksAndMessages(null);
        EventBusHelper.unregister(this);
        InputMethodLeakFixer.fixInputMethodManagerLeak(this);
    }

    @Override
    public boolean onKeyDown( int keyCode,
            KeyEvent event ) {
        // A Back key-down never reaches super.onKeyDown and yields false, so the default back
        // handling is not started from here. Every other key event goes to super, and the event is
        // logged either way.
        boolean result =
                (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_BACK)
                        && super.onKeyDown(keyCode, event);
        BehaviorLog.logKeyEvent("com/netease/ccrecordlive/activity/appstart/AppStartActivity", keyCode, event);
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent( LoginEvent event ) {
        if (event == null) {
            return;
        }
        // Example: on the first launch with the user already logged in, the event is dropped and
        // the timer decides. In any other case it switches with true, which sends a logged-out
        // user to the login screen instead of the loading view.
        if (!(firstLaunch && LoginManager.getInstance().isLoggedIn())) {
            Log.i("AppStart", " LoginEvent switchActivity", true);
            switchActivity(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent( ValueEvent event ) {
        if (event == null) {
            return;
        }

        // Acts only after the first switch, for instance while the loading view waits on an
        // auto-login.
        if (!firstLaunch) {
            Log.i("AppStart", " RefreshFailedEvent switchActivity", true);
            switchActivity(true);
        }
    }

    private void initApp() {
        // 注册事件监听
        EventBusHelper.register(this);
        // Must run before onResume, which reads AppStartState.getState() when requesting
        // permissions.
        resolveStartMode();
        createAppDirectory();
        ServerUrls.useDevEnvironment();
        loginHelper = new AppStartLoginHelper();
        // Needs setContentView first, since bindViews looks up views under layout_root.
        loginHelper.bindViews(findViewById(R.id.layout_root));
        // 检测并更新下载app
        if (NetworkUtil.isNetworkAvailable(this)) {
            UpdateManager.checkUpdate(1);
        }

        // Before agreement, neither the crash reporter nor the game scan starts here;
        // continueAfterPrivacy later runs initThirdPartySdk, which includes the scan.
        if (AppSettings.isUserAgreeAgreementInAppStart()) {
            initCrashReporter();  // 程序启动，同意隐私政策的状态，直接进行崩溃统计抓取
            // 其余SDK已在 AppContext.onCreate 中初始化，这里补上已安装游戏的扫描
            AppConfigHelper.getInstance().loadScanGameList();
        }
    }

    /**
     * Called from continueAfterPrivacy after the agreement has been saved.
     */
    public void initThirdPartySdk() {
        Logger.info("TAG_DELAY_INIT_SDK", "用户同意隐私政策，AppStartActivity开始初始化第三方sdk");
        UMengUtils.initUMeng(this);
        AppContext.initUrsSdk();
        AppConfigHelper.getInstance().loadScanGameList();
        AppStartup.start();
    }

    private void scheduleSwitch() {
        // The TCP connect and the delayed switch happen at most once per activity instance,
        // however many paths ask for them.
        if (switchScheduled) {
            return;
        }
        switchScheduled = true;
        TcpConnectionController.getInstance().connect(this);
        switchHandler.postDelayed(new Runnable() {
            public void run() {
                Log.i("AppStart", " init switchActivity", true);
                // 将版本号写入配置文件中
                AppSettings.setConfigInt(DeviceUtils.getVersionCode(AppContext.getInstance()));
                switchActivity(false);
            }
        }, 3000);
    }

    // 1: first install, 2: started after an update, 3: normal start
    private void resolveStartMode() {
        // Example: stored 0 with current 120 gives 1, stored 119 with current 120 gives 2, and
        // stored 120 with current 120 gives 3; a stored 0 counts as first install.
        int versionCode = DeviceUtils.getVersionCode(this);
        int oldVersionCode = AppSettings.getConfigInt();
        if (versionCode != oldVersionCode) {
            if (oldVersionCode == 0) {
                AppStartState.setState(1);
            } else {
                AppStartState.setState(2);
            }
        } else {
            AppStartState.setState(3);
        }
    }

    private void switchActivity( boolean thankYouEventArrived ) {
        // Cleared first so that LoginEvent and ValueEvent can trigger later switches.
        firstLaunch = false;
        // 检测登录
        if (LoginManager.getInstance().isLoggedIn()) {
            // 进入主界面
            LiveEntryHelper.launchEntry(this, true);
        } else {
            // Only the timer call, with false, shows the loading view while auto-login runs. A
            // later event then calls again with true and reaches the main entry or the login
            // screen.
            if (!thankYouEventArrived && LoginManager.getInstance().isAutoLoggingIn()) {
                if (loginHelper != null) {
                    loginHelper.showLoginLoading();
                }
            } else {
                // 进入登录界面
                LoginActivity.launch(this);
                finish();
            }
        }

    }

    private void createAppDirectory() {
        // rootDir already falls back to the internal files dir when external storage is unmounted.
        File directory = new File(CcDirectories.rootDir);

        // A failed mkdirs, for example when a plain file already has that path, is only logged,
        // and startup continues.
        if (!directory.exists() || !directory.isDirectory()) {
            boolean created = directory.mkdirs();
            if (!created) {
                Log.e("TAG_APP_START", String.format("failed to create app directory: %s", directory.getAbsolutePath()), true);
            }
        }
    }

    private void initCrashReporter() {
        // Exactly one crash library is set up, and RolloutGate.enabled records which one for the
        // log line below.
        if (RolloutGate.isEnabled()) {
            RolloutGate.enabled = true;
            BuglyReporter.init(getApplication(), "YOUR_BUGLY_APP_ID");
        } else {
            AppDump.init();
            RolloutGate.enabled = false;
        }
        Logger.info("AppStartActivity", "使用的崩溃捕捉库为 : [" + (RolloutGate.enabled ? "bugly" : "appdump") + "]");
    }

    @Override
    public void onDismiss() {
        // Any dismissal is handled as agreement. The continuation runs in a later main-thread
        // message rather than inside the dismiss callback.
        MainThreadHandler.post(() -> continueAfterPrivacy());
    }

    private void continueAfterPrivacy() {
        // Saved first so the next onResume skips the privacy dialog. The permission step below
        // mirrors onResume and shares permissionRequested with it.
        AppSettings.setUserAgreeAgreementInAppStart(true);
        initThirdPartySdk();
        if (PermissionChecker.needRequestPermission() && !permissionRequested) {
            if (PermissionChecker.checkAndRequest(this,
                    AppStartState.getState() == 1,
                    hashCode(),
                    AppResHelper.getString(R.string.txt_storgae_phonestate_for_app_start),
                    this::onInitPermissionClick)) {
                scheduleSwitch();
            }
            permissionRequested = true;
        } else {
            scheduleSwitch();
        }
    }

    private void onInitPermissionClick(View view) {
        scheduleSwitch();
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/appstart/AppStartActivity", "onClick", "308", view);
    }

    @Override
    public void onDialogAction( AlertDialog2 alertDialog2 ) {
        // Kept only so onPause can dismiss the dialog if it is still showing.
        permissionDialog = alertDialog2;
    }
}
