/*
 * Runs the start-live flow of the channel setup screen, from the tap to launching
 * LivingRoomActivity. A tap passes agreement, permission, real-name and face checks, then calls
 * liveStarter.validateAndStart. The room-created event asks LiveRoleController for roles, then
 * either creates a room through liveRoleGuard or checks the room type before entering it.
 * LiveRoleEvent living and authority results feed checkAuthority, which runs the mic-queue check;
 * its success leads through an optional share to the live room. Async steps share state through
 * fields such as hasAuthority, isLiving and shareCheckPending, and through the ChooseSessionHolder
 * singleton. initViews must run before events arrive, and destroy undoes all registrations.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.permission.PermissionEvent;
import com.netease.cc.share.adapter.LiveShareAdapter;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.PairKey;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.PrivacyUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.cc.zhimaauth.RealNameStatusRequest;
import com.netease.cc.widget.ToastUtil;
import com.netease.cc.widget.dialog.LoadingDialog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.ParameterConfigActivity;
import com.netease.ccrecordlive.activity.choose.model.AvatarRedPointRefreshEvent;
import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;
import com.netease.ccrecordlive.activity.choose.model.ChannelItem;
import com.netease.ccrecordlive.activity.choose.model.Model2LivingRoom;
import com.netease.ccrecordlive.activity.choose.model.NewsConfigModel;
import com.netease.ccrecordlive.activity.choose.room.TopBarHolder;
import com.netease.ccrecordlive.activity.choose.room.holder.BannerLinkHolder;
import com.netease.ccrecordlive.activity.choose.room.holder.CreateRoomErrHolder;
import com.netease.ccrecordlive.activity.choose.room.holder.ErrTipsHolder;
import com.netease.ccrecordlive.activity.choose.room.holder.NewsHolder;
import com.netease.ccrecordlive.activity.choose.room.holder.ShareHolder;
import com.netease.ccrecordlive.activity.choose.room.holder.StartLiveHolder;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.choose.tips.ChooseTipsDialog;
import com.netease.ccrecordlive.activity.choose.tips.PerformanceDetector;
import com.netease.ccrecordlive.activity.choose.tips.RoomResultChecker;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.TopBarChannelChoose;
import com.netease.ccrecordlive.activity.facedetect.prompt.FaceDetectController;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.OnlineStringHelper;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.choose.ChannelApi;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.liverole.LiveRoleEvent;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.controller.chat.RedPointManager;
import com.netease.ccrecordlive.controller.fans.FansGroupManager;
import com.netease.ccrecordlive.controller.realnameauth.RealNameApi;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.realnameauth.model.WalletRealNameModel;
import com.netease.ccrecordlive.controller.uinfo.ProgressDismissEvent;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.controller.uinfo.UserDetailWrapper;
import com.netease.ccrecordlive.holder.ObjectIntHolder;
import com.netease.ccrecordlive.activity.ucenter.FeedbackActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 说明: 选频道模块的UI配置控制器，职责为创建房间和开直播的控制
 * */
public class UIParameterConfigController implements LiveShareAdapter.LiveShareListener, MicQueueController.MicQueueCallback, RoomCreatePresenter.RoomCreateView, NewsPresenter.NewsView, CreateRoomErrHolder.RetryListener, StartLiveHolder.StartLiveListener {

    /**
     * Start-live button holder. Its active state is turned off while already live or for a
     * non-game room, and turned back on when the channel changes.
     */
    private StartLiveHolder liveButton;
    /**
     * Holds the share-target selection. Its isNothingSelected result decides in onCheckShare
     * whether live starts at once or only after sharing.
     */
    private ShareHolder sharePresenter;
    /**
     * Top bar holder that shows the avatar and gets the channel-choose switch from
     * showRedPointIfNotFan.
     */
    private TopBarHolder userInfoPresenter;
    /**
     * Error and retry panel. updateBottomPanel and showErrorState set its state and toggle
     * rootLayout opposite to it.
     */
    private CreateRoomErrHolder bottomPanel;
    /**
     * Creates a room when the user has no live roles. It reports back through onRoomCreated,
     * onCreateError or onAuthFailed on this controller.
     */
    private RoomCreatePresenter liveRoleGuard;
    /**
     * News panel, kept hidden until newsManager delivers items for the selected category.
     */
    private NewsHolder newsPanel;
    /**
     * Fetches news per game type; results come back through onNewsLoaded or onNewsError.
     */
    private NewsPresenter newsManager;

    /**
     * Shows tip text such as the already-live or not-a-game-room notice; it is hidden again when
     * the channel changes.
     */
    private ErrTipsHolder tipView;
    /**
     * Channel and category selector. It is registered with EventBus in initViews and unregistered
     * in releaseResources.
     */
    private HotCategoryController channelListManager;
    /**
     * 参数配置
     */
    private LiveRoomParamController liveStarter;

    /**
     * 质量管理
     */
    private QualityParamController floatingMenu;

    /**
     * Main content container, hidden whenever the error or retry panel is showing.
     */
    private View rootLayout;

    // 是否需要检测分享内容
    private boolean shareCheckPending = false;
    // 分享结果（ShareHelper.sendShareCallback）返回后开播
    private final BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while a share is outstanding. Clearing the flag first means this receiver
            // and onResume together start live once, whichever of them sees the flag first.
            if (shareCheckPending) {
                shareCheckPending = false;
                startLivingRoom();
            }
        }
    };
    // 防止快速点击
    private long lastClickTime = 0;

    /**
     * Latest authority flag from LiveRoleEvent. It starts false, so checkAuthority goes no further
     * until a result arrives.
     */
    private boolean hasAuthority = false;
    /**
     * Latest living flag from LiveRoleEvent. The mic check runs only while this is false and
     * hasAuthority is true.
     */
    private boolean isLiving = false;

    /**
     * Created lazily by loadRoomRunnable, then stopped and cleared in releaseResources.
     */
    private PerformanceDetector roomLoader;
    /**
     * Posted 1000 ms after initViews builds the views. releaseResources removes it, so it cannot
     * run after the screen is gone.
     */
    private final Runnable loadRoomRunnable = new Runnable() {
        @Override
        public void run() {
            if (roomLoader == null) {
                roomLoader = new PerformanceDetector();
            }
            roomLoader.checkPerformance();
        }
    };

    /**
     * Decides whether a face-verification reminder must be shown before starting. It is released
     * in releaseResources.
     */
    private FaceDetectController faceDetector;

    /**
     * Static, so it is shared by all instances. onStartLive resets it to false, and checkAuthority
     * shows the no-authority toast only while it is true; nothing in this class sets it to true.
     */
    public static boolean showAuthToast = false;

    /**
     * Lets showRedPointIfNotFan enable the channel choose only once per controller.
     */
    private boolean showRedPoint = true;


    /**
     * 加载中显示层
     */
    private LoadingDialog loadingDialog;

    /**
     * Registers for EventBus and the share broadcast at once, so destroy must later undo both. The
     * view holders stay null until initViews runs.
     */
    public UIParameterConfigController(Activity activity) {
        EventBusHelper.register(this);
        registerShareResultReceiver();
        loadingDialog = new LoadingDialog(activity);
        faceDetector = new FaceDetectController(activity);
    }

    /**
     * 初始化相关view
     */
    public void initViews(View rootView) {
        // 指定频道UI
        TopBarChannelChoose topBar = rootView.findViewById(R.id.top_bar);

        // 配置并显示扫码的view
        topBar.setScanEnable(true);

        newsPanel = new NewsHolder(rootView);
        // Hidden until news arrive for the selected category.
        newsPanel.hide();
        newsManager = new NewsPresenter();
        newsManager.setListener(this);

        // 初始化频道选择
        channelListManager = new HotCategoryController();
        channelListManager.init(rootView);
        // Each sub-controller gets its own EventBus registration, and releaseResources unregisters
        // each of them.
        EventBusHelper.register(channelListManager);
        // 初始化流参数的管理
        liveStarter = new LiveRoomParamController();
        liveStarter.init(rootView);
        EventBusHelper.register(liveStarter);
        // 质量控制
        floatingMenu = new QualityParamController();
        floatingMenu.initView(rootView);
        EventBusHelper.register(floatingMenu);

        // 提示消息模块
        tipView = new ErrTipsHolder(rootView);

        // 展示滚动播报
        BannerLinkHolder marqueeView = new BannerLinkHolder(rootView);
        marqueeView.release();

        // 创建房间失败的底部
        bottomPanel = new CreateRoomErrHolder();
        bottomPanel.bindViews(rootView);
        bottomPanel.setRetryListener(this);

        userInfoPresenter = new TopBarHolder(rootView);

        rootLayout = rootView.findViewById(R.id.layout_root);

        // Shows the cached user detail now; later changes arrive through
        // onEvent(UserDetailWrapper).
        if (UInfoController.getInstance().userDetailInfo != null) {
            userInfoPresenter.updateAvatar(UInfoController.getInstance().userDetailInfo);
        }

        sharePresenter = new ShareHolder(rootView, this);

        liveRoleGuard = new RoomCreatePresenter();
        liveRoleGuard.setListener(this);

        // Passes this controller as the StartLiveListener, so taps on the button come back to
        // onStartLive.
        liveButton = new StartLiveHolder(rootView, this);

        // Restores the share choice that recordChannelHistory saved earlier.
        sharePresenter.restoreSelection();

        PrivacyUtil.applyPrivacyLinks((TextView) rootView.findViewById(R.id.tv_privacy));
        CheckBox checkBox = rootView.findViewById(R.id.cb_agreement);
        PrivacyUtil.bindCheckBox(checkBox);

        MainThreadHandler.postDelayed(loadRoomRunnable, 1000);
    }

    @Override
    public void onNewsError() {
        // The callback may come off the main thread, so the panel is touched only after posting to
        // it.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                newsPanel.hide();
            }
        });
    }

    @Override
    public void onNewsLoaded(List<NewsConfigModel.DataEntity.NewsEntity> newsList) {
        // Posted so that setNews runs on the main thread.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                newsPanel.setNews(newsList);
            }
        });
    }

    /**
     * UI回收
     */
    public void destroy() {
        releaseResources();
    }

    /**
     * 重试创建房间
     */
    @Override
    public void onRetry() {
        // Hides the retry panel and shows the content before the spinner, then asks liveRoleGuard
        // again. The result returns through onRoomCreated or onCreateError.
        updateBottomPanel(false);
        Logger.info("ProgressLoading", "正在加载中原因 尝试retryCreateRoom");
        loadingDialog.show();
        liveRoleGuard.createRoom();
    }

    /**
     * 回收相关的资源
     */
    public void releaseResources() {
        // Stops any detector created by loadRoomRunnable.
        if (roomLoader != null) {
            roomLoader.stopDetect();
            roomLoader = null;
        }
        faceDetector.release();
        MainThreadHandler.removeCallbacks(loadRoomRunnable);
        EventBusHelper.unregister(channelListManager);
        EventBusHelper.unregister(liveStarter);
        EventBusHelper.unregister(floatingMenu);
        // Undoes the registrations made in the constructor. This must run only once per
        // controller, since unregisterReceiver throws IllegalArgumentException for a receiver that
        // is no longer registered.
        EventBusHelper.unregister(this);
        AppContext.getInstance().unregisterReceiver(shareResultReceiver);
    }

    private void registerShareResultReceiver() {
        IntentFilter filter = new IntentFilter("com.netease.cc.share.action");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it. Older versions use the plain call.
        if (Build.VERSION.SDK_INT >= 33) {
            AppContext.getInstance().registerReceiver(shareResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.getInstance().registerReceiver(shareResultReceiver, filter);
        }
    }

    /**
     * 房间创建、游戏分类切换、频道切换的事件处理
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ObjectIntHolder event) {
        // Runs on a background thread, so each view change below is posted to the main thread
        // while the news fetch stays on the background thread. Unmatched numbers, such as the 9
        // posted by recordChannelHistory, are ignored.
        switch (event.number) {
            // 创建房间完毕
            case 7:
                // Starts the role request that leads to either room creation or room entry.
                checkCreateOrEnterRoom();
                break;
            // 切换游戏分类
            case 8:
                Log.debug("TAG_DEBUG_NEWS", "onGameTypeChange " + ChooseSessionHolder.getInstance().selectedCategory);
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        newsPanel.hide();
                    }
                });

                // Reads selectedCategory from the session, so it must be set before this event
                // arrives.
                newsManager.fetchNews(ChooseSessionHolder.getInstance().selectedCategory.gametype);
                break;
            // 切换频道
            case 10:
                Log.debug("TAG_DEBUG_NEWS", "更换频道 ");
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tipView.hide();
                    }
                });
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enables starting, undoing the disable set by showLiveInProgress or by
                        // the non-game-room branch.
                        liveButton.setLiveActive(true);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 更新UI用户头像的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailWrapper event) {
        // A null detail is logged and ignored, so the avatar keeps its last value.
        // userInfoPresenter is null until initViews runs.
        if (event.detail == null) {
            Log.e("TAG_CHOOSE_CHANNEL", "onEvent(MyUserInfoEvent event) > event.userDetailInfo is null", true);
            return;
        }

        if (userInfoPresenter != null) {
            userInfoPresenter.updateAvatar(event.detail);
        }
    }

    /**
     * 关闭loading弹窗
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressDismissEvent event) {
        // 关闭 开直播进度对话框
        if (event.id == ProgressDismissEvent.OPEN_LIVE_PROGRESS_DIALOG) {
            // Only the open-live progress id closes the spinner; other ids are ignored.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveRoleEvent event) {
        // The payload is cast to Boolean for types 7 and 4, so those events must carry one; type 5
        // only logs its payload and closes the spinner. Both 7 and 4 can reach checkAuthority,
        // which reads whatever value the other flag holds at that moment; that value stays false
        // until its own event arrives.
        switch (event.type) {
            case 7:
                isLiving = (Boolean) event.payload;
                if (isLiving) {
                    // 正在直播中，只进行提示
                    showLiveInProgress();
                } else {
                    // 校验直播间状态以及权限
                    checkAuthority();
                }
                break;
            case 4:
                hasAuthority = (Boolean) event.payload;
                Log.e("TAG_CHOOSE_CHANNEL", "LiveRoleEvent _hasAuthority = " + hasAuthority, true);
                checkAuthority();
                break;
            case 5:
                Log.e("TAG_CHOOSE_CHANNEL", "LiveRoleEvent _hasAuthority err code = " + event.payload, true);
                loadingDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(PermissionEvent event) {
        // Matches only requests made with this controller's hashCode, the id passed to
        // PermissionChecker in onStartLive. onResume then repeats the start checks.
        if (event.reqHashCode == hashCode()) {
            pendingAuthCheck = true;
        }
    }

    /**
     * Set when a permission request from onStartLive comes back. onResume clears it after handling
     * it, except when it stops early for the face reminder.
     */
    private boolean pendingAuthCheck;
    /**
     * Stays true until a face reminder has been shown; onResume shows the reminder only while this
     * holds.
     */
    private boolean faceDetectPending = true;

    /**
     * Closes the spinner, then, only on the config activity, starts the mic-queue check when the
     * user is not live and has authority. Example: isLiving false and hasAuthority true run
     * checkMicQueue and return. hasAuthority false with showAuthToast true shows the no-authority
     * toast. The closing log line runs on every path that does not return.
     */
    private void checkAuthority() {
        Logger.info("TAG_START_LIVE", "checkAuthorityAndRoomState");
        loadingDialog.dismiss();
        // 只有在配置页校验
        if (AppContext.getInstance().currentActivity instanceof ParameterConfigActivity) {
            Logger.info("TAG_START_LIVE", "校验直播间状态 和 权限: _hasAuthority-->" + hasAuthority + " _isLiving-->" + isLiving);

            // 开播时，检查是否正在直播,当前有开播权限，则看麦序。
            if (!isLiving && hasAuthority) {
                checkMicQueue();
                return;
            }

            if (!hasAuthority && showAuthToast) {
                ToastUtil.showToast(AppContext.getInstance(), "开播失败，没有权限", Toast.LENGTH_LONG);
            }
        }
        Log.e("TAG_CHOOSE_CHANNEL", "checkAuthorityAndRoomState 当前页面不是配置页" + hasAuthority, true);
    }

    private void showLiveInProgress() {
        // Disables start and shows the already-live tip, leaving the user on this page until a
        // channel switch re-enables it in onEvent(ObjectIntHolder).
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                liveButton.setLiveActive(false);
                tipView.updateTips(true, AppResHelper.getString(R.string.tips_parameter_config_is_live));
            }
        });
    }


    /**
     * Share-listener callback: with no share target selected, the button reads plain start.
     */
    @Override
    public void onDeselected() {
        if (liveButton != null) {
            liveButton.setStartText(AppResHelper.getString(R.string.str_live_start));
        }
    }

    /**
     * With a share target selected, the button reads share-and-live.
     */
    @Override
    public void onSelected() {
        if (liveButton != null) {
            liveButton.setStartText(AppResHelper.getString(R.string.str_share_and_live));
        }
    }

    /**
     * Entry point both for the start tap and for the retry after a wallet real-name sync. The
     * checks run in order: SDK level, key flag, whitelist red point, default title, permission,
     * then signed agreement and face check before validateAndStart. If the permission check
     * returns false, the flow resumes from onResume once the matching PermissionEvent arrives.
     * recordChannelHistory runs whenever the key flag passes, unless the face reminder returns
     * early.
     */
    @Override
    public void onStartLive() {
        Logger.info("TAG_START_LIVE", "click start live");
        // Below Lollipop only a not-supported toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AppSettings.isKeyFlagEnabled()) {
                UITools.showToastByResId(AppContext.getInstance(), R.string.login_user_agreement_warning, 0);
                return;
            }

            checkProxyUidWhiteList();

            showAuthToast = false;
            liveStarter.fillDefaultTitle();

            if (PermissionChecker.checkPermission(AppContext.getInstance().currentActivity, hashCode(), AppResHelper.getString(R.string.txt_mic_for_im))) {
                if (!RealNameAuthUtil.isSignedSignAgreement()) {
                    showRealNameAuthDialog();
                } else {
                    // 需要人脸验证时先弹出提醒
                    if (faceDetector.isVerified()) {
                        faceDetector.showRemindDialog();
                        // Marks the reminder as shown, so onResume does not show it again.
                        faceDetectPending = false;
                        return;
                    }
                    liveStarter.validateAndStart(loadingDialog);
                }
            }

            recordChannelHistory();
        } else {
            UITools.showToastByResId(AppContext.getInstance(), R.string.tip_screen_live_sdk_un_support, 0);
        }
    }

    /**
     * Turns the red point on only when the last character of the login uid appears as a string in
     * the config's data array. Example: uid 10025 gives "5", and data ["3","5"] matches on the
     * second item. An empty config skips everything. Otherwise the point is cleared first, so a
     * non-match, an empty uid or a parse failure leaves it off.
     */
    private void checkProxyUidWhiteList() {
        String proxyUidWhiteString = OnlineStringHelper.getOnlineString("ccrecordlive_live_proxy_uid_white_list", "");
        if (StringUtils.isNotEmpty(proxyUidWhiteString)) {
            try {
                RedPointManager.getInstance().setRedPoint(false);

                String uid = UserSettings.getLoginUid();
                String uidLastWord = uid.substring(uid.length() - 1);

                JSONObject jsonObject = new JSONObject(proxyUidWhiteString);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (uidLastWord != null && uid != null && jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Items that are not strings, such as the number 5, never match.
                        if (jsonArray.get(i) instanceof String) {
                            if (TextUtils.equals(uidLastWord, (String) jsonArray.get(i))) {
                                RedPointManager.getInstance().setRedPoint(true);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks for the user's live roles. With none, a new room is created. Otherwise the saved
     * channel choice is entered, falling back to the first role's room and root channel; an empty
     * myLiveRoles list returns silently. A timeout switches the spinner to its error state.
     */
    private void checkCreateOrEnterRoom() {
        Logger.info("TAG_START_LIVE", "checkCreateOrEnter");
        LiveRoleController.getInstance().requestMyLiveRole(new TcpResponseHandler() {
            @Override
            public void onResponse(String cmd, short seq, short error, JsonData mJsonData) {
                Logger.info("TAG_START_LIVE", "reqMyLiveRole-->" + mJsonData.toString());
                if (!LiveRoleController.getInstance().hasLiveRoles()) {
                    Logger.info("TAG_START_LIVE", "reqMyLiveRole-->没有权限");
                    liveRoleGuard.createRoom();
                } else {
                    final ChannelHistoryModel history = LiveSettingsStore.getChannelChoose();
                    if (history != null) {
                        Logger.info("TAG_START_LIVE", "reqMyLiveRole-->是否游戏房间");
                        enterRoom(history.roomId, history.cid);
                    } else {
                        Logger.info("TAG_START_LIVE", "reqMyLiveRole-->第一次创建房间，开播，然后返回，再次开播场景");
                        LiveRoleController liveRoleController = LiveRoleController.getInstance();
                        if (!(liveRoleController.myLiveRoles != null && liveRoleController.myLiveRoles.size() > 0)) {
                            return;
                        }
                        // Uses only the first role, and passes its root channel id as the sub id.
                        int roomId = liveRoleController.myLiveRoles.get(0)._rid;
                        int subId = liveRoleController.myLiveRoles.get(0)._rootCid;
                        enterRoom(roomId, subId);
                    }
                }
            }

            @Override
            public void onTimeout(String cmd, short seq, short error) {
                super.onTimeout(cmd, seq, error);
                loadingDialog.showError();
            }
        });
    }

    // step4：进入已创建指定的房间
    private void enterRoom(final int roomId, final int subId) {
        // 先做实名认证相关的处理，再进入房间
        if (!RealNameAuthUtil.canLiveSignAgreement()) {
            // Stops before the room-type request when the real-name agreement does not allow live.
            // The dialog logic runs on the main thread.
            MainThreadHandler.post(this::onRealNameAuthFailed);
            return;
        }

        checkChannelType(roomId, subId);
    }

    // 房间类型校验成功之后，进入房间。
    private void checkChannelType(final int roomId, final int subId) {
        // Asks for the room type, passing -1 for the last two ids, and enters only game rooms. A
        // non-game room disables start and shows a tip instead.
        Logger.info("TAG_START_LIVE", "checkChannelType");
        ChannelApi.fetchRoomTypeBg(roomId, subId, -1, -1, new TcpResponseHandler() {
            @Override
            public void onResponse(String cmd, short seq, short error, JsonData mJsonData) {
                Logger.info("TAG_START_LIVE", "getRoomTypeBg-->" + mJsonData.toString());
                // Ignores responses for other commands.
                if (!cmd.equals("getRoomTypeBg")) {
                    return;
                }
                if (RoomResultChecker.isGameRoom(mJsonData)) {
                    Logger.info("TAG_START_LIVE", "getRoomTypeBg-->是游戏房间");
                    // The sub id goes first and the room id second, the same order as the other
                    // enterRoom calls in this class.
                    LiveRoleController.getInstance().enterRoom(subId, roomId);
                } else {
                    Logger.info("TAG_START_LIVE", "getRoomTypeBg-->非游戏模板，不能直播");
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            liveButton.setLiveActive(false);
                            tipView.updateTips(true, AppResHelper.getString(R.string.tips_parameter_config_not_game));
                            loadingDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onTimeout(String cmd, short seq, short error) {
                super.onTimeout(cmd, seq, error);

                loadingDialog.showError();
            }
        });
    }

    /**
     * 检查是否已经被禁麦
     */
    private void checkMicQueue() {
        // A new MicQueueController is created for each check, and this controller is its callback.
        Logger.info("TAG_START_LIVE", "check MicQueue");
        MicQueueController mMicQueueController = new MicQueueController();
        mMicQueueController.setCallback(this);
        mMicQueueController.startFlow();
    }

    /**
     * 请求出错
     */
    @Override
    public void onFailed(final String errorMsg) {
        // Also used by onMicFailed with a fixed message. It posts so the spinner and toast are
        // handled on the main thread.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                Toast.makeText(AppContext.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 请求超时
     */
    @Override
    public void onRequestTimeout() {
        // Leaves the spinner in its error state instead of closing it.
        loadingDialog.showError();
    }

    /**
     * 控麦失败，不可直播
     */
    @Override
    public void onMicFailed() {
        onFailed("控麦失败");
    }

    /**
     * 当前为禁麦状态，不可直播
     */
    @Override
    public void onRejected() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // A non-cancelable notice; the spinner is not closed here.
                DialogHelper.showNonCancelableDialog("当前为禁麦状态，不可直播\n请联系管理员解除此状态", "知道了");
            }
        });
    }

    /**
     * 当前禁麦列表不包含自己uid,可直播
     */
    @Override
    public void onSuccess() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();

                // Live starts only after the user confirms the free-mic dialog.
                ChooseTipsDialog.showFreeMicConfirmDialog(new ChooseTipsDialog.StartLiveListener() {
                    @Override
                    public void onStart() {
                        onCheckShare();
                    }
                });
            }
        });
    }

    /**
     * 检查分享后开播
     */
    public void onCheckShare() {
        // Ignores calls within 1000 ms of the last accepted one. Example: accepted at 5000 ms, a
        // call at 5600 ms gives a difference of 600 and returns, and a call at 6100 ms gives 1100
        // and proceeds.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTime;
        loadingDialog.dismiss();

        // With no share target, live starts at once. Otherwise the share is launched, and the
        // start waits for the broadcast or the next onResume.
        if (sharePresenter.isNothingSelected()) {
            Logger.info("TAG_START_LIVE", "onCheckShare emptyShare");
            startLivingRoom();
        } else {
            Logger.info("TAG_START_LIVE", "onCheckShare 存在分享");
            // 分享结果返回后进行 开播
            sharePresenter.shareSelected();
            shareCheckPending = true;
        }
    }

    // --------------------------------------------------------

    public void onResume() {
        // Covers a share that returns without the broadcast: onResume starts live instead, and
        // clearing the flag keeps the receiver from starting it a second time.
        if (shareCheckPending) {
            shareCheckPending = false;
            startLivingRoom();
        }
        liveStarter.refreshRoomInfo();

        newsPanel.onResume();
        showRedPointIfNotFan();

        // Resumes the start checks after a permission result, in the same order as onStartLive. If
        // the face reminder applies, it returns before clearing pendingAuthCheck, so each later
        // resume checks again but shows the reminder only once.
        if (pendingAuthCheck) {
            if (!RealNameAuthUtil.isSignedSignAgreement()) {
                showRealNameAuthDialog();
            } else {
                if (faceDetector.isVerified()) {
                    if (faceDetectPending) {
                        faceDetector.showRemindDialog();
                        faceDetectPending = false;
                    }
                    return;
                }

                liveStarter.validateAndStart(loadingDialog);
            }
            pendingAuthCheck = false;
        }
    }

    // 非粉贴显示红点
    private void showRedPointIfNotFan() {
        // Example: the first resume with no fans group enables the channel choose and clears
        // showRedPoint. Every later resume, and any resume with a fans group, posts
        // AvatarRedPointRefreshEvent instead.
        if (!FansGroupManager.getInstance().hasFansGroup && showRedPoint) {
            Log.debug("TAG_DEBUG_FANS", "not fans so show red point", false);
            showRedPoint = false;
            userInfoPresenter.setChannelChooseEnabled(true);
        } else {
            EventBus.getDefault().post(new AvatarRedPointRefreshEvent());
        }
    }

    // ------------------------直播相关的--------------------------------------

    private void startLivingRoom() {
        // Precondition: selectedCategory and channelHistory must already be set in the session,
        // since their fields are read directly.
        final Model2LivingRoom living = new Model2LivingRoom(
                liveStarter.getTitle(),
                ChooseSessionHolder.getInstance().selectedCategory.gametype,
                ChooseSessionHolder.getInstance().selectedCategory.name,
                ChooseSessionHolder.getInstance().quality,
                ChooseSessionHolder.getInstance().channelHistory.roomId,
                ChooseSessionHolder.getInstance().channelHistory.cid
        );

        Logger.info("TAG_START_LIVE", "checkWifi " + living.toString());
        // Any network type other than 1 asks first through the non-Wi-Fi dialog, and live starts
        // only from its onContinue.
        if (NetworkUtil.getNetworkType(AppContext.getInstance()) != 1) {
            ChooseTipsDialog.showNonWifiDialog(new ChooseTipsDialog.ContinueLiveListener() {
                @Override
                public void onContinue() {
                    // 正常开播的界面跳转
                    LivingRoomActivity.start(AppContext.getInstance(), living);
                }
            });
        } else {
            // 正常开播的界面跳转
            LivingRoomActivity.start(AppContext.getInstance(), living);
        }
    }

    /**
     * 展示实名认证协议弹窗
     */
    private void showRealNameAuthDialog() {

        // Returns without a dialog when there is no usable activity; the start flow stops there
        // until the next tap.
        Activity activity = AppContext.getInstance().currentActivity;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        ClickEventReporter.buildAndPostLog("clk_mob_12_28", "-2", PairKey.join("G10321", "155182"));

        // Two requests share this dialog: fetchZhimaConfig fills the WebView with the agreement
        // HTML, and fetchUpgradeState runs when the user agrees.
        final RealNameStatusRequest mRequest = new RealNameStatusRequest();
        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(activity);
        final WebView webView = new WebView(activity);

        webView.setWebChromeClient(new WebChromeClient());
        // Gives the content view a fixed size of 300 by 350 dp.
        webView.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dp2px(300.0f), DisplayUtils.dp2px(350.0f)));

        UITools.showViewDialogWithTwoButtons(dialog, webView,
                AppResHelper.getString(R.string.text_dont_agree_sign_agreement),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining destroys the WebView and closes the dialog without starting.
                        webView.destroy();
                        dialog.dismiss();
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/UIParameterConfigController",
                                "onClick", "714", v);
                    }
                },
                AppResHelper.getString(R.string.text_agree_sign_agreement),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Its callbacks post to the main thread because they touch the WebView,
                        // the dialog and the toast.
                        mRequest.fetchUpgradeState(new JwtCallback() {
                            @Override
                            public void onSuccess(JSONObject response, int reqId) {
                                MainThreadHandler.post(() -> {
                                    webView.destroy();
                                    dialog.dismiss();

                                    // Only the code "OK" sets both agreement flags, so the later
                                    // checks in onStartLive and enterRoom pass. Any other code
                                    // shows the why text, if present, and does not start.
                                    if (TextUtils.equals(response.optString("code"), "OK")) {
                                        RealNameAuthUtil.setSignedSignAgreement(true);
                                        RealNameAuthUtil.setCanLiveSignAgreement(true);
                                        liveStarter.validateAndStart(loadingDialog);
                                    } else {
                                        String msg = response.optString("why");
                                        if (StringUtils.isNotEmpty(msg)) {
                                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception error, int reqId) {
                                MainThreadHandler.post(() -> {
                                    webView.destroy();
                                    dialog.dismiss();

                                    // A request failure still closes the dialog and goes on to
                                    // validateAndStart.
                                    liveStarter.validateAndStart(loadingDialog);
                                });
                            }
                        });
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/UIParameterConfigController",
                                "onClick", "721", v);
                    }


                }, false);


        // Loads the HTML only when data.status is 1 and content is non-empty; otherwise the
        // WebView stays blank and the buttons still work. A failure closes the dialog and
        // continues the start, as the agree path does.
        mRequest.fetchZhimaConfig(new JwtCallback() {
            @Override
            public void onSuccess(final JSONObject response, int reqId) {
                MainThreadHandler.post(() -> {
                    final JSONObject data = response.optJSONObject("data");
                    if (data != null && data.optInt("status") == 1) {
                        String html = data.optString("content");
                        if (StringUtils.isNotEmpty(html)) {
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception error, int reqId) {
                MainThreadHandler.post(() -> {
                    webView.destroy();
                    dialog.dismiss();

                    liveStarter.validateAndStart(loadingDialog);
                });
            }
        });
    }

    /**
     * 启动意见反馈界面
     */
    @Override
    public void onIdeaClick(Context context) {
        FeedbackActivity.start(context);
    }


    /**
     * Last room reported by onRoomCreated, zero until a room is created. recordChannelHistory uses
     * these when the session has no channel.
     */
    private int roomIdInt;
    private int subId;
    private String channelName = "";

    /**
     * Posts ObjectIntHolder(9), saves the share choice and writes the recent channel. Without a
     * session channel it uses the ids from onRoomCreated, and skips the write while either is
     * still 0. With a session channel it writes that channel's cid, names and room id.
     */
    private void recordChannelHistory() {
        EventBus.getDefault().post(new ObjectIntHolder(9));
        sharePresenter.saveSelection();

        // 没有选中的频道时，将新创建的频道写入最近频道当中
        if (ChooseSessionHolder.getInstance().channelHistory == null) {
            if (roomIdInt != 0 && subId != 0) {
                ChannelItem item = new ChannelItem();
                item.subid = subId;
                item.chname = channelName;
                LiveSettingsStore.writeRecentLiveChannel(item, roomIdInt, channelName);
            }
        } else {
            ChannelItem item = new ChannelItem();
            item.subid = ChooseSessionHolder.getInstance().channelHistory.cid;
            item.chname = ChooseSessionHolder.getInstance().channelHistory.channelName;
            LiveSettingsStore.writeRecentLiveChannel(item, ChooseSessionHolder.getInstance().channelHistory.roomId, ChooseSessionHolder.getInstance().channelHistory.roomName);
        }
    }

    // ------------------------------------------

    @Override
    public void onCreateError(String errorMessage) {
        // Closes the spinner and shows only the retry panel; onRetry undoes this.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();

                updateBottomPanel(true);
            }
        });
    }

    public void onPause() {
        // Pairs with the newsPanel.onResume call in onResume.
        newsPanel.onStop();
    }

    /**
     * 切换异常布局的显示
     */
    public void showErrorState(boolean show) {
        // Shows the error layout without the retry option, and hides the content while it is
        // shown.
        bottomPanel.updateState(show, false);
        rootLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * 更新底部状态
     */
    private void updateBottomPanel(boolean showRetryHolder) {
        // true shows only the retry panel with the content hidden; false shows neither panel and
        // makes the content visible.
        if (showRetryHolder) {
            //只显示异常布局
            bottomPanel.updateState(false, true);
            rootLayout.setVisibility(View.GONE);
        } else {
            bottomPanel.updateState(false, false);
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建房间成功
     */
    @Override
    public void onRoomCreated(int roomId, int subId, String channelName) {
        // Stores the ids for recordChannelHistory. When the session has no channel and both ids
        // are non-zero, the channel is saved as recent and an empty ChannelHistoryModel is created
        // for setRoomInfo to fill. Example: roomId 0 skips the save, the history stays null and
        // setRoomInfo is skipped, yet the room is still entered.
        Log.debug("TAG_CHOOSE_CHANNEL", "onCreateRoomSuccess", true);
        this.roomIdInt = roomId;
        this.subId = subId;
        this.channelName = channelName;

        if (ChooseSessionHolder.getInstance().channelHistory == null) {
            if (this.roomIdInt != 0 && this.subId != 0) {
                ChannelItem item = new ChannelItem();
                item.subid = this.subId;
                item.chname = this.channelName;
                LiveSettingsStore.writeRecentLiveChannel(item, this.roomIdInt, this.channelName);
                ChooseSessionHolder.getInstance().channelHistory = new ChannelHistoryModel();
            }
        }

        if (ChooseSessionHolder.getInstance().channelHistory != null) {
            ChooseSessionHolder.getInstance().setRoomInfo(roomId, subId, channelName);
        }
        // The room controller is initialized before entering; the sub id is passed first.
        LiveRoleController.getInstance().initRoomController();
        LiveRoleController.getInstance().enterRoom(subId, roomId);
    }

    @Override
    public void onAuthFailed() {
        // Posts so the dialogs are built on the main thread.
        MainThreadHandler.post(this::onRealNameAuthFailed);
    }

    /**
     * Closes the spinner, then picks a dialog from the stored wallet real-name model. A usable
     * model shows the already-verified dialog only when a user token exists and the agreement is
     * signed; otherwise nothing more is shown. A model that is not usable shows the conflict
     * notice.
     */
    public void onRealNameAuthFailed() {
        // 停止动画 dismiss dialog;
        loadingDialog.dismiss();

        // 展示实名认证文案
        final WalletRealNameModel realNameModel = RealNameAuthUtil.getWalletRealNameModel();
        // With no stored wallet JSON or an invalid model, only the generic real-name dialog is
        // shown.
        if (RealNameAuthUtil.getWalletRealNameJson() == null || !WalletRealNameModel.valid(realNameModel)) {
            ChooseTipsDialog.showRealNameAuthDialog();
            return;
        }

        if (realNameModel.usable) {
            if (StringUtils.isNotBlank(UserSettings.getUserToken()) && RealNameAuthUtil.isSignedSignAgreement()) {
                final NiftyDialogBuilder dialog = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);
                dialog.setDialogTitle("您的账号已实名认证")
                        .setMessage(AppResHelper.getString(R.string.text_dialog_msg_real_name_not_conflict, realNameModel.shieldedName(), realNameModel.shieldedNum()))
                        .setNegativeButton(AppResHelper.getString(R.string.btn_real_name_not_conflict_continue))
                        .setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // 同步实名信息后继续开播
                                RealNameApi.getInstance().syncWalletRealName(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 继续直播
                                        onStartLive();
                                    }
                                });
                                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/UIParameterConfigController",
                                        "onClick", "885", view);
                            }
                        })
                        .useDefaultNegativeColor()
                        .setPositiveButton(AppResHelper.getString(R.string.text_cancel))
                        .setPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/UIParameterConfigController",
                                        "onClick", "900", view);
                            }
                        })
                        .show();
            }
        } else {
            final NiftyDialogBuilder dialog = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);
            // No title is set, and the only button just closes the dialog.
            dialog.setDialogTitle(null)
                    .setMessage(AppResHelper.getString(R.string.text_dialog_msg_real_name_conflict))
                    .setPositiveButton(AppResHelper.getString(R.string.text_i_know))
                    .setPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/controller/UIParameterConfigController",
                                    "onClick", "914", view);
                        }
                    })
                    .show();
        }
    }
}
