/*
 * Hosts a running live broadcast in a full-screen layout and ties the UI to AppController and the
 * room controllers. onCreate forwards create and view-created events to LiveControllerManager,
 * builds the views, then registers the manager and this activity with AppController and asks for
 * the game-account config, which comes back through onConfigLoaded. AppController reports start
 * and failure through onLiveStarted and onStateChanged, and any failure ends the screen. Pause and
 * resume reach the controllers only while living and also switch the floating window. Stopping
 * goes from the exit button through a confirm popup to stopLive.
 */
package com.netease.ccrecordlive.activity.living;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.dialog.AttentionWebDialogFragment;
import com.netease.cc.common.dialog.JsWebDialogFragment;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.CircleImageView;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.share.Channel;
import com.netease.cc.share.ShareHelper;
import com.netease.cc.share.fragment.ShareChannelDialogFragment;
import com.netease.cc.share.model.ShareChannel;
import com.netease.cc.share.model.ShareTexts;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.SchemeUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.cc.utils.dialog.DialogHelper;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.cc.utils.statusbar.StatusBarUtil;
import com.netease.cc.utils.window.WindowUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.Model2LivingRoom;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.living.fragment.CMLiveInviteFansDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.LandscapeInputDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.LiveEndDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.LiveGuideDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.RankListDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.TitleEditDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.UserListAndMicDialogFragment;
import com.netease.ccrecordlive.activity.living.holder.GameInfoHolder;
import com.netease.ccrecordlive.activity.living.holder.MicGuideHolder;
import com.netease.ccrecordlive.activity.living.controller.LiveControllerManager;
import com.netease.ccrecordlive.activity.living.controller.base.HostProvider;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.LiveDurationController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.WishPlayController;
import com.netease.ccrecordlive.activity.living.widget.AdPlugRelativeLayout;
import com.netease.ccrecordlive.activity.living.widget.DismissiblePopupWindow;
import com.netease.ccrecordlive.activity.living.widget.LiveControllerProvider;
import com.netease.ccrecordlive.activity.living.widget.LiveStateListener;
import com.netease.ccrecordlive.activity.living.widget.StopLiveConfirmPopWin;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.chat.AppController;
import com.netease.ccrecordlive.controller.chat.BindingGameAccountController;
import com.netease.ccrecordlive.controller.chat.ChatManager;
import com.netease.ccrecordlive.controller.chat.RedPointManager;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;
import com.netease.ccrecordlive.controller.fans.FansGroupManager;
import com.netease.ccrecordlive.controller.message.RoomManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.holder.ObjectIntHolder;
import com.netease.ccrecordlive.js.model.ActConfigJsonModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the host, controller-provider and listener interfaces so AppController,
 * BindingGameAccountController and FansGroupManager can call back into this screen.
 */
public class LivingRoomActivity extends BaseFragmentActivity implements HostProvider, LiveControllerProvider,
        LiveStateListener, BindingGameAccountController.BindingGameAccountListener,
        FansGroupManager.InviteListener {

    /**
     * Handed to the controllers in dispatchViewCreated and made visible once the live has started.
     */
    private RelativeLayout rootLayout; //主布局

    /**
     * Makes the status bar translucent with its light-icon mode off; onCreate pads the content
     * layout by the status-bar height so content does not sit under it.
     */
    @Override
    protected void setStatusBarColor() {
        WindowUtils.setTranslucentStatusBar(getWindow());
        StatusBarUtil.setLightStatusBar(this, false);
    }

    private ImageView videoSwitch; //视频开关按钮
    private ImageView soundSwitch; //声音开关按钮
    private ImageView exitButton; //退出房间按钮
    private RelativeLayout loadingLayout;

    private Handler handler;

    private NiftyDialogBuilder loadingDialog;
    private DismissiblePopupWindow stopLiveDialog;

    private TextView inputMessageView;  //输入框

    private GameInfoHolder gameInfoController;
    private MicGuideHolder micTipsController;

    /**
     * h5Url from the game-account config; stays null until onConfigLoaded runs, and the game-info
     * click opens whatever value it holds at that moment.
     */
    private String gameUrl;


    /**
     * Built at field initialisation with this activity as host and set to null in onDestroy, so
     * any callback that uses it after destruction throws; onLiveStarted catches that case.
     */
    private LiveControllerManager roomControllerManager = new LiveControllerManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Controllers get their create event before the layout exists; the view-created event
        // below follows only once layout_root has been inflated.
        roomControllerManager.dispatchCreate(savedInstanceState);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_living_room);
        rootLayout = findViewById(R.id.layout_root);
        roomControllerManager.dispatchViewCreated(rootLayout, savedInstanceState);
        handler = new Handler();
        initViews();
        // onConfigLoaded writes into gameInfoController, so the views are built before
        // initRoomControllers starts the config query.
        initRoomControllers();
        initLivingState(savedInstanceState);
        FansGroupManager.InviteListener inviteListener = this;
        // Cleared again in onDestroy so FansGroupManager does not keep calling a finished
        // activity.
        FansGroupManager.getInstance().setInviteListener(inviteListener);
        RoomManager.getInstance().requestManagerList();
        // Compensates for the translucent status bar by pushing the content layout down by its
        // height.
        WindowUtils.setViewPadding((RelativeLayout) findViewById(R.id.content_layout), WindowUtils.getStatusBarHeight(), 0, 0, 0);
    }


    @Override
    public void onInviteSuccess() {
        // A successful invite closes the invite dialog if it is open; nothing happens when it is
        // not.
        dismissInviteFansDialog();
    }

    @Override
    public void onConfigLoaded(BindingGameAccountController.BindingGameAccountConfig config) {
        // Kept for the game-info click, which opens this URL in a web dialog.
        gameUrl = config.h5Url;
        gameInfoController.bindGameInfo(config);
    }


    /**
     * Empty text, as judged by StringUtils.isEmpty, only shows a toast and leaves the input as it
     * is; otherwise the input is cleared before the message goes to ChatManager.
     */
    public void sendMessage(String s) {
        if (StringUtils.isEmpty(s)) {
            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.txt_empty_msg_send), Toast.LENGTH_SHORT);
            return;
        }
        inputMessageView.setText("");
        ChatManager.getInstance().sendChatMessage(s);
    }


    /**
     * A fresh start passes null and does nothing here.
     */
    private void initLivingState(Bundle saveInstanceState) {
        // A non-null bundle means the activity was recreated while live, so the restore is
        // reported with room, channel, uid and device prefix.
        if (saveInstanceState != null) {
            Log.info("TAG_LIVING_ROOM", "living room activity onCreate() saveInstanceState:" + saveInstanceState, true);
            String rid = String.valueOf(AppController.getInstance().roomId);
            String cid = String.valueOf(AppController.getInstance().channelId);
            ReportUtils.reportLivingRoomRecycled(AppContext.getInstance(), "game", rid, cid, UInfoController.getInstance().uid, DeviceUtils.getDeviceIdPrefix3());
        }
    }

    /**
     * The persistable variant of the save callback; it only logs both bundles after the superclass
     * has saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.info("TAG_LIVING_ROOM", "living room activity onSaveInstanceState() outState:" + outState + ", outPersistentState:" + outPersistentState, true);
    }

    @Override
    protected void onPause() {
        Log.info("TAG_LIVING_ROOM", "room activity onPause", true);
        super.onPause();
        // Controllers are paused only during a live, but the floating window service is started on
        // every pause.
        if (AppController.getInstance().isLiving()) {
            roomControllerManager.dispatchPause();
        }
        AppController.getInstance().startFloatWindowService();
    }

    @Override
    protected void onResume() {
        Log.info("TAG_LIVING_ROOM", "room activity onResume", true);
        super.onResume();
        // Mirrors onPause: controllers resume only while living, and the floating window is always
        // stopped once the screen is in front.
        if (AppController.getInstance().isLiving()) {
            roomControllerManager.dispatchResume();
        }
        AppController.getInstance().stopFloatWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unlike pause and resume, start reaches the controllers whether or not a live is running.
        roomControllerManager.dispatchStart();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: drop the invite listener, close dialogs, clear pending handler work,
        // destroy the controllers and release the manager, reset red points, and call super last.
        FansGroupManager.getInstance().setInviteListener(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        handler.removeCallbacksAndMessages(null);
        // true also releases the popup reference, not just its window.
        dismissStopLiveDialog(true);
        roomControllerManager.dispatchDestroy();
        roomControllerManager = null;
        RedPointManager.getInstance().reset();
        super.onDestroy();
    }


    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Only holders whose number is 6 are acted on, by hiding the soft keyboard; every other holder
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ObjectIntHolder holder) {
        if (holder.number != 6) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Any attached view's token identifies the window; the exit button's is used.
            manager.hideSoftInputFromWindow(exitButton.getWindowToken(), 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActConfigJsonModel json) {
        // Skips configs whose link is empty or is the literal text "null".
        if (TextUtils.isEmpty(json.getLink_url()) || TextUtils.equals(json.getLink_url(), "null")) {
            return;
        }
        JsWebDialogFragment jsWebDialogFragment = JsWebDialogFragment.newInstance(json.getLink_url());
        // The fragment's setJsEnabled receives the model's fitKeyboard value.
        jsWebDialogFragment.setJsEnabled(json.fitKeyboard);
        SchemeUtils.showFragmentDialog(AppContext.getInstance().currentActivity, getSupportFragmentManager(), jsWebDialogFragment, JsWebDialogFragment.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. Any result other than RESULT_CANCELED shows the loading
        // layer, and the result is forwarded to AppController either way, so a refusal still
        // reaches it.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_CANCELED) {
                showLoading(true);
            }
            AppController.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must run after initViews. It gives AppController the controller manager, initialises it with
     * this activity in both arguments, then starts the account-config request answered by
     * onConfigLoaded.
     */
    private void initRoomControllers() {
        AppController.getInstance().setLiveControllerManager(roomControllerManager);
        AppController.getInstance().init(this, this);
        AppController.getInstance().queryAccountConfig();
    }

    /**
     * Without user detail info it logs an error and leaves the avatar and CC id as the layout has
     * them; otherwise it loads the portrait from portraitUrl plus pUrl with the user's portrait
     * type and shows cuteId.
     */
    private void initUserInfo() {
        if (UInfoController.getInstance() == null || UInfoController.getInstance().userDetailInfo == null) {
            Log.error("TAG_LIVING_ROOM", "initInfo err....info is null..", true);
            return;
        }
        CircleImageView imageView = findViewById(R.id.head);
        BitmapLoader.displayImage(AppContext.getInstance(), imageView, ServerUrls.portraitUrl,
                UInfoController.getInstance().userDetailInfo.pUrl, UserSettings.getUserPType());
        ((TextView) this.findViewById(R.id.tv_cc_id)).setText(
                AppResHelper.getString(R.string.txt_cc_id, UInfoController.getInstance().userDetailInfo.cuteId));
    }

    /**
     * Every clickable view shares one listener that branches on view id, so an id bound here but
     * missing from its switch would only be logged.
     */
    private void bindClickListeners(TextView shareView) {
        gameInfoController.gameInfoDetail.setOnClickListener(clickListener);
        findViewById(R.id.invite_fans).setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        findViewById(R.id.layout_rank).setOnClickListener(clickListener);
        findViewById(R.id.layout_viewer_num).setOnClickListener(clickListener);
        videoSwitch.setOnClickListener(clickListener);
        soundSwitch.setOnClickListener(clickListener);
        findViewById(R.id.msg_setting).setOnClickListener(clickListener);
        findViewById(R.id.guess).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_play)).setOnClickListener(clickListener);
    }

    /**
     * findViews must come first because the click binding reads gameInfoController, exitButton and
     * both switches.
     */
    private void initViews() {
        //1 find views
        findViews();
        //2 share
        TextView shareView = findViewById(R.id.share);
        //3 user info
        initUserInfo();
        //4 click listeners
        bindClickListeners(shareView);
        initInputView();
    }


    //find view by id
    private void findViews() {
        videoSwitch = findViewById(R.id.iv_video_switch);
        soundSwitch = findViewById(R.id.iv_sound_switch);
        exitButton = findViewById(R.id.btn_exit_room);

        loadingLayout = findViewById(R.id.layout_loading);

        inputMessageView = findViewById(R.id.input_msg);

        // Built on the root layout; its gameInfoDetail view is bound to the click listener later.
        gameInfoController = new GameInfoHolder(findViewById(R.id.layout_root));

        micTipsController = new MicGuideHolder(findViewById(R.id.layout_mic_tips));
        // Mic tips appear on every creation and are hidden when the viewer list is opened.
        micTipsController.showMicTips();

        // Opens the pages a web page asks for with openActivityPage.
        ((AdPlugRelativeLayout) findViewById(R.id.layout_ad_plug)).setFragmentManager(getSupportFragmentManager());
    }

    //初始化聊天输入框
    private void initInputView() {
        // Typing happens in LandscapeInputDialogFragment, not inline: a tap on the single-line
        // field opens that dialog and logs the click.
        inputMessageView.setSingleLine();
        inputMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentDialogUtils.showDialog(getSupportFragmentManager(), new LandscapeInputDialogFragment());
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/LivingRoomActivity", "onClick", "322", v);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Looked up under the "roomcontroller.UploadSpeedAndLatencyController" key and cast to
        // LiveDurationController.
        LiveDurationController liveDurationController = (LiveDurationController) roomControllerManager
                .getController("roomcontroller.UploadSpeedAndLatencyController");
        // While the full info panel is open, a touch only collapses it; returning false without
        // calling super means no view receives that event.
        if (liveDurationController != null && liveDurationController.isFullInfoShowing()) {
            liveDurationController.toggleFullInfo();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


    private void showStopLiveConfirm() {
        // A popup anchored to a view with no window token cannot be shown, so the confirm does
        // nothing until the exit button is attached.
        if (exitButton == null || exitButton.getWindowToken() == null) {
            return;
        }
        final StopLiveConfirmPopWin stopLiveConfirm = new StopLiveConfirmPopWin(this);
        stopLiveConfirm.showAsDropDown(exitButton, 0, 0);
        stopLiveConfirm.setOnConfirmListener(new StopLiveConfirmPopWin.OnConfirmListener() {

            @Override
            public void onConfirm() {
                stopLiveConfirm.dismiss();
                WishPlayController wishPlayController = (WishPlayController)
                        roomControllerManager.getController("roomcontroller.WishPlayController");
                // While a wish effect is active, confirming shows the wish mic tips and the live
                // keeps running; otherwise the live is stopped. The log line runs in both cases.
                if (wishPlayController != null && wishPlayController.isWishEffectActive()) {
                    AppController.getInstance().showWishMicTips();
                } else {
                    stopLive();
                }

                Log.info("TAG_LIVING_ROOM", "showStopLiveConfirmWin", true);
            }
        });
    }

    /**
     * true also drops the reference so a new popup must be built; false only hides the current one
     * and keeps it.
     */
    public void dismissStopLiveDialog(boolean flag) {
        if (stopLiveDialog != null && stopLiveDialog.isShowing()) {
            stopLiveDialog.dismiss();
        }
        if (flag) {
            stopLiveDialog = null;
        }
    }

    /**
     * Controllers are paused before the end report and end dialog, then AppController finishes the
     * live. The activity itself is not finished here, and the end dialog is added only if one is
     * not already shown.
     */
    public void stopLive() {
        roomControllerManager.dispatchPause();

        ReportUtils.reportEndLive(String.valueOf(AppController.getInstance().roomId),
                "", String.valueOf(AppController.getInstance().channelId));

        DialogHelper.showFragmentIfAbsent(this, getSupportFragmentManager(), new LiveEndDialogFragment());
        AppController.getInstance().finishLive();
    }

    @Override
    public AppController getController() {
        return AppController.getInstance();
    }

    /**
     * Hides the loading layer, reveals the root layout and shows the guide dialog only while
     * AppSettings says it has not been shown. Exceptions, such as a null manager after onDestroy,
     * are logged and not rethrown.
     */
    @Override
    public void onLiveStarted() {
        try {
            roomControllerManager.dispatchLiveStarted();
            showLoading(false);
            rootLayout.setVisibility(View.VISIBLE);
            if (!AppSettings.isLiveGuideShown()) {
                DialogHelper.showFragmentIfAbsent(this, getSupportFragmentManager(), new LiveGuideDialogFragment());
            }
        } catch (Exception e) {
            Log.error("LivingRoomActivity", "开播失败 roomControllerManager为null: " + e, true);
        }
    }

    @Override
    public void onStateChanged(int result, String failMsg) {
        // Choosing the toast: a non-empty failMsg is shown as is. Otherwise result 0 shows the
        // generic failure text and is logged, 257 has its own text, and any other code, for
        // example 3, fills tip_start_live_failed_with_code with that number. Every path then hides
        // loading and finishes the screen.
        if (TextUtils.isEmpty(failMsg)) {
            if (result == 0) {
                Logger.error("LivingRoomActivity", "开播失败，请重试一下 result " + result + ", failMsg " + failMsg);
                UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tip_start_live_failed), Toast.LENGTH_LONG);
            } else if (result == 257) {
                UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tip_start_live_failed_257), Toast.LENGTH_LONG);
            } else {
                UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tip_start_live_failed_with_code, result), Toast.LENGTH_LONG);
            }
        } else {
            UITools.showToast(AppContext.getInstance(), failMsg, Toast.LENGTH_LONG);
        }
        showLoading(false);
        finishLiving();
    }


    @Override
    public void onFlagChanged(boolean isVideoOn) {
        // Shows the normal icon when video is on and the _off icon when it is off.
        videoSwitch.setImageDrawable(AppResHelper.getDrawable(isVideoOn ? R.drawable.icon_video_switcher : R.drawable.icon_video_switcher_off));
    }

    @Override
    public void onPlayingChanged(boolean playing){
        // Shows the _off icon while playing is true and the normal icon while it is false.
        soundSwitch.setImageDrawable(AppResHelper.getDrawable(!playing ? R.drawable.icon_sound_switcher : R.drawable.icon_sound_switcher_off));
    }

    public void finishLiving() {
        // Clears the shared room info and forces portrait orientation before the activity
        // finishes.
        RoomInfo.getInstance().reset();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
    }

    //loading动画
    public void showLoading(boolean show) {
        // GONE, not INVISIBLE, so the hidden loading layer takes no space.
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRedPointCleared() {
        // Posted to the main thread so the view change is safe whatever thread reports the cleared
        // red point.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                gameInfoController.hideRedPoint();
            }
        });
    }


    private void showInviteFansDialog() {
        // Does nothing when FansGroupManager reports no invite is possible; otherwise the dialog
        // gets the remaining invite count and the last sent text.
        if (!FansGroupManager.getInstance().canInvite()) {
            return;
        }
        showFragmentOnce(this, getSupportFragmentManager(),
                CMLiveInviteFansDialogFragment.newInstance(
                        FansGroupManager.getInstance().leftInviteTimes,
                        FansGroupManager.getInstance().lastSendText));
    }

    private void showShareDialog() {
        new ShareChannelDialogFragment().showShareDialog(this, getSupportFragmentManager(),
                new ShareChannelDialogFragment.ShareChannelListener() {
                    @Override
                    public void onChannelSelected(Channel channel) {
                        // Shares the fixed ShareTexts URL, title, content and link to whichever
                        // channel the user picks from the default list.
                        ShareHelper.getInstance().share(LivingRoomActivity.this,
                                channel, ShareTexts.getShareUrl(), ShareTexts.getShareTitle(),
                                ShareTexts.getShareContent(), ShareTexts.getShareLink());
                    }
                }, ShareChannel.getDefaultChannelList());
    }

    private void dismissInviteFansDialog() {
        // Found by simple class name, the same tag showFragmentOnce uses, so only a dialog opened
        // that way is found here.
        CMLiveInviteFansDialogFragment dialogFragment = (CMLiveInviteFansDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(CMLiveInviteFansDialogFragment.class.getSimpleName());
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Tags the dialog with its simple class name and shows it only when no fragment holds that
     * tag, so a second tap on the rank or viewer entry while its dialog is open does nothing. A
     * null manager or fragment is ignored.
     */
    public static void showFragmentOnce(Activity activity, FragmentManager fm, androidx.fragment.app.DialogFragment fragment) {
        if (fm == null || fragment == null) {
            return;
        }
        String tag = fragment.getClass().getSimpleName();
        if (fm.findFragmentByTag(tag) == null) {
            SchemeUtils.showFragmentDialog(activity, fm, fragment, tag);
        }
    }

    /**
     * Null context or model starts nothing. The model travels serialized under
     * "key_parameter_config_model", and FLAG_ACTIVITY_NEW_TASK is added because a non-Activity
     * context cannot start an activity without it.
     */
    public static void start(Context context, Model2LivingRoom model2LivingRoom) {
        if (context == null || model2LivingRoom == null) {
            return;
        }
        Logger.error("TAG_START_LIVE", "开播参数 model2LivingRoom " + model2LivingRoom);

        Intent intent = new Intent(context, LivingRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_parameter_config_model", model2LivingRoom);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void closeRoom() {
        // Stops straight away, skipping both the confirm popup and the wish-effect check.
        stopLive();
    }

    /**
     * With the back key ignored, leaving a live needs the exit button and its confirmation.
     */
    @Override
    public void onBackPressed() {  //forbidden back event

    }

    /**
     * Returns null once onDestroy has run.
     */
    public LiveControllerManager getRoomControllerManager() {
        return roomControllerManager;
    }


    /**
     * A field initialiser, so it exists before onCreate binds it. The click is logged after the
     * switch for every view, matched or not.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_video_switch:
                    AppController.getInstance().toggleVideo();
                    break;
                case R.id.iv_sound_switch:
                    AppController.getInstance().toggleSound();
                    break;
                case R.id.btn_exit_room:
                    showStopLiveConfirm();
                    break;
                case R.id.share:
                    showShareDialog();
                    break;
                case R.id.msg_setting:
                    // Opens the title editor with AppController's current title.
                    DialogUtil.showFragmentDialog(AppContext.getInstance().currentActivity,
                            getSupportFragmentManager(), TitleEditDialogFragment.newInstance(AppController.getInstance().title));
                    break;
                case R.id.invite_fans:
                    showInviteFansDialog();
                    break;
                case R.id.layout_rank:
                    showFragmentOnce(LivingRoomActivity.this, getSupportFragmentManager(),
                            RankListDialogFragment.newInstance());
                    break;
                case R.id.layout_viewer_num:
                    // 观众列表
                    micTipsController.hideMicTips();
                    showFragmentOnce(LivingRoomActivity.this, getSupportFragmentManager(),
                            UserListAndMicDialogFragment.newInstance());
                    break;
                case R.id.layout_game_info_detail:
                    // The red point is cancelled through AppController only when it is showing,
                    // but is always hidden locally before the game page opens.
                    if (gameInfoController.isRedPointShowing()) {
                        AppController.getInstance().cancelAccountRedPoint();
                    }
                    gameInfoController.hideRedPoint();

                    DialogUtil.showFragmentDialog(AppContext.getInstance().currentActivity, getSupportFragmentManager(), JsWebDialogFragment.newInstance(gameUrl));
                    break;
                case R.id.guess:
                    DialogUtil.showFragmentDialog(AppContext.getInstance().currentActivity, getSupportFragmentManager(), AttentionWebDialogFragment.newInstance(ServerUrls.toolInteractionUrl));
                    break;
                case R.id.tv_play:
                    // Arguments fill playEntryUrl's placeholders in order: room id, game type,
                    // ccid, uid, channel cid, root cid, app version code and uid again. With no
                    // channel history both channel ids become 0, so the order must match the
                    // placeholders exactly.
                    String url = String.format(ServerUrls.playEntryUrl,
                            AppController.getInstance().roomId, AppController.getInstance().gameType,
                            UInfoController.getInstance().ccid, UInfoController.getInstance().uid,
                            ChooseSessionHolder.getInstance().channelHistory != null ? ChooseSessionHolder.getInstance().channelHistory.cid : 0,
                            ChooseSessionHolder.getInstance().channelHistory != null ? ChooseSessionHolder.getInstance().channelHistory.rootCid : 0,
                            DeviceUtils.getVersionCode(AppContext.getInstance()), UInfoController.getInstance().uid);
                    DialogUtil.showFragmentDialog(AppContext.getInstance().currentActivity, getSupportFragmentManager(), JsWebDialogFragment.newInstance(url));
                    break;
            }
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/LivingRoomActivity", "onClick", "473", v);
        }
    };

}
