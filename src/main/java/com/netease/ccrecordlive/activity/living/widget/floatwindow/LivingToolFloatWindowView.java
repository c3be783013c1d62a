/*
 * Runs a draggable overlay window that shows a collapsible icon, a button menu, a viewer count, a
 * one-line chat ticker or a scrolling chat list, and drive-car invitation extras. The flags
 * enableChat, enableChatList and enableMenu decide which parts are visible, and each toggle
 * reaches updateWindowSize, which derives the window size from those flags plus the static
 * drive-car state and pushes it to the WindowManager. Touches either drag the window by writing
 * the shared floatParams or, below the touch slop, become taps on the anchor or viewer count. Chat
 * arrives as messages on messageHandler, which runs on the main looper; the newest message waits
 * in pendingMessage until a what-2 message displays it. EventBus events pause video and sound from
 * elsewhere and carry the invitation state.
 */
package com.netease.ccrecordlive.activity.living.widget.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.living.adapter.LivingToolMessageAdapter;
import com.netease.ccrecordlive.activity.living.event.PairInfo;
import com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils;
import com.netease.ccrecordlive.activity.living.helper.FloatWindowPermissionHelper;
import com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager;
import com.netease.ccrecordlive.activity.living.listener.RoomEventListener;
import com.netease.ccrecordlive.activity.living.model.LiveManageEvent;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.chat.AppController;
import com.netease.ccrecordlive.controller.chat.ChatManager;
import com.netease.ccrecordlive.js.WebHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * onClick dispatches the menu buttons by view id, while onTouchEvent consumes every other touch on
 * the view.
 */
public class LivingToolFloatWindowView extends RelativeLayout implements View.OnClickListener {
    /**
     * All sizes and params are static and shared by every instance. setParams must be called
     * before any drag, or floatParams is null. A resize before that only computes the sizes.
     */
    private static WindowManager windowManager;
    /**
     * Layout params of this view's window, assigned by setParams. Drag and tap code write x and y
     * into it, and updateWindowSize writes width and height.
     */
    private static WindowManager.LayoutParams floatParams;
    /**
     * Result of the last computeWindowSize call, rewritten on every call. It is public so code
     * outside the view can read it.
     */
    public static int windowViewWidth;
    public static int windowViewHeight;
    /**
     * The drag code subtracts this from raw screen Y each time it turns a touch position into
     * floatParams.y. It is read once per construction.
     */
    private static int statusBarHeight;
    private static int collapsedWidth;
    private static int collapsedHeight;
    private static int menuOpenWidth;
    private static int menuOpenHeight;
    private static int chatWidth;
    private static int chatHeight;
    private static int chatListWidth;
    private static int chatListHeight;
    /**
     * Drive-car extras. The button widens the window, and the passenger tip and the dialog each
     * make it taller; computeWindowSize adds all three.
     */
    private static int playTogetherButtonWidth;
    private static int playTogetherTipHeight;
    private static int playTogetherDialogHeight;
    /**
     * Static, so the drive-car flags outlive a view instance and a new view can restore them
     * through refreshOverlays. reset replaces it with an all-false state.
     */
    private static DriveCarState driveCarState = new DriveCarState();

    private RelativeLayout contentLayout;
    private LinearLayout toolTipLayout;
    private RelativeLayout menuLayout;
    private ImageView anchorImage;
    private TextView viewerNumText;
    private ImageView liveButton;
    private ListView chatListView;
    private ImageView chatButton;
    private ImageView homeButton;
    private LivingToolSingleChatTextSwitcher singleChatSwitcher;
    private LivingToolMessageAdapter chatAdapter;
    private TextView tipText;
    private ImageView videoSwitch;
    private ImageView soundSwitch;
    private Button driveCarButton;
    private RelativeLayout driveCarDialog;

    // 图标是否向左偏移了半个宽度
    private boolean anchorShifted;

    // touch事件移动判断阈值
    private int touchSlop = 0;
    // 触摸拖动最新位置
    private float rawX = 0f, rawY = 0f;
    // 触摸事件在view上的坐标，固定值。即：x = rawX - offsetX， y = rawY - offsetY
    private float offsetX;
    private float offsetY;
    // 按下手指时的位置
    private float downRawX;
    private float downRawY;
    // 是否已经发生拖动
    private boolean dragging;

    // 悬浮窗各元素的状态标记
    private boolean enableChat = true,
            enableChatList = false,
            enableMenu = false,
            liveEnabled = true;
    /**
     * State of the video and sound switches. The constructor seeds both from the launch intent,
     * and toggleVideo and toggleSound change them.
     */
    public boolean videoOn = true;
    public boolean soundMuted = false;

    /**
     * Shown through handler message 1 at the end of initViews. When an intent is given, its viewer
     * count extra replaces this value.
     */
    private String viewerNum = "0";
    /**
     * Newest chat message not yet shown in the one-line switcher. A what-2 handler message
     * consumes and clears it, and a newer message simply overwrites it.
     */
    private MessageModel pendingMessage = null;
    /**
     * Kept so that openLivingRoom can copy its extras into the activity intent.
     */
    private Intent launchIntent;

    @SuppressLint("NewApi")
    public LivingToolFloatWindowView(Context context, Intent intent) {
        super(context);

        // Extras are read before initViews, which uses liveEnabled, videoOn and soundMuted to set
        // the initial button states and icons. A null intent keeps the field defaults.
        if (intent != null) {
            liveEnabled = !intent.getBooleanExtra("key_is_privacy_mode", false);
            videoOn = intent.getBooleanExtra("key_is_video_open", true);
            soundMuted = intent.getBooleanExtra("key_is_sound_mute", false);
            viewerNum = intent.getStringExtra("key_channel_user_num");
        }

        // messageHandler is a field initializer, so it already exists here when initViews posts
        // message 1 to it.
        initViews();
        this.launchIntent = intent;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        statusBarHeight = DisplayUtils.getStatusBarHeight(AppContext.getInstance());

        // From here on, chat messages reach messageHandler and EventBus events reach onEvent;
        // removeFloatWindow undoes both registrations.
        ChatManager.getInstance().registerHandler(messageHandler);
        EventBusHelper.register(this);
    }

    protected void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Inflates into this view itself, so every findViewById below searches the inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_living_room_toolbar_float_window, this);

        viewerNumText = (TextView) findViewById(R.id.tv_toolbar_viewer_num);
        anchorImage = (ImageView) findViewById(R.id.img_toolbar_anchor);
        homeButton = (ImageView) findViewById(R.id.btn_toolbar_home);
        chatButton = (ImageView) findViewById(R.id.btn_toolbar_chat);
        liveButton = (ImageView) findViewById(R.id.btn_toolbar_live);
        videoSwitch = (ImageView) findViewById(R.id.iv_video_switch);
        soundSwitch = (ImageView) findViewById(R.id.iv_sound_switch);
        chatListView = (ListView) findViewById(R.id.listview_toolbar_chat);
        menuLayout = (RelativeLayout) findViewById(R.id.layout_toolbar_menu);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_toolbar_content);
        singleChatSwitcher = (LivingToolSingleChatTextSwitcher) findViewById(R.id.switcher_toolbar_single_chat);
        toolTipLayout = (LinearLayout) findViewById(R.id.toolbar_tip_layout);
        tipText = (TextView) findViewById(R.id.tv_tip);
        driveCarButton = (Button) findViewById(R.id.drive_the_car);
        driveCarDialog = (RelativeLayout) findViewById(R.id.drive_car_dialog_layout);

        // Chat starts enabled, matching enableChat's default. The live button's selection mirrors
        // liveEnabled, which is false when the privacy-mode extra is set.
        chatButton.setSelected(true);
        liveButton.setSelected(liveEnabled);
        homeButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        liveButton.setOnClickListener(this);
        videoSwitch.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);

        videoSwitch.setImageDrawable(AppResHelper.getDrawable(videoOn ? R.drawable.icon_video_switcher : R.drawable.icon_video_switcher_off));
        soundSwitch.setImageDrawable(AppResHelper.getDrawable(!soundMuted ? R.drawable.icon_sound_switcher : R.drawable.icon_sound_switcher_off));

        // Sizes must exist before computeWindowSize runs, and the adapter must exist before any
        // chat message arrives.
        initDimensions();
        initChatAdapter();
        computeWindowSize();
        // Queued rather than set directly; the text is formatted from viewerNum when the main
        // looper handles message 1.
        Message.obtain(messageHandler, 1, viewerNum).sendToTarget();
    }

    /**
     * Re-applies the drive-car overlays from the stored state without changing the chat or menu
     * state.
     */
    public void refreshFloat() {
        refreshOverlays();
    }

    /**
     * 悬浮窗加入窗口后显示，并补上待显示的聊天
     */
    public void show() {
        setVisibility(VISIBLE);
        refreshOverlays();
        // Posted immediately so that a message cached while the view was hidden appears at once.
        postPendingMessage(true);
    }

    /**
     * 重置悬浮窗：全部折叠并清除开车状态
     */
    public void reset() {
        collapseAll();
        // Replacing the static state clears the drive-car flags for every instance;
        // refreshOverlays then hides the tip, button and dialog.
        driveCarState = new DriveCarState();
        refreshOverlays();
    }

    private void initDimensions() {
        int w1 = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_content_width);
        int w2 = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_content_margin_left);
        int h1 = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_content_margin_top);
        int h2 = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_anchor_box_size);
        int w3 = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_menu_item_size);
        int w4 = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_menu_padding_left);
        int w5 = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_menu_padding_right);
        int list1 = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_chat_item_height);
        int list2 = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_win_chat_list_height);

        // The collapsed window is a square the size of the anchor box.
        collapsedHeight = h2;
        collapsedWidth = h2;

        // Example: an item size of 40, paddings of 8 and 8 and a content margin of 10 give
        // 40*4+8+8+10 = 186 pixels; the height stays the anchor box size.
        menuOpenWidth = w3 * 4 + w4 + w5 + w2;
        menuOpenHeight = collapsedWidth;

        // The one-line chat view is as tall as the anchor box. The chat list keeps the same width
        // and stacks an item height, a top margin and the list height.
        chatWidth = w1 + w2;
        chatHeight = menuOpenHeight;

        // chat list
        chatListWidth = chatWidth;
        chatListHeight = list1 + h1 + list2;

        // 陪你玩相关元素尺寸
        playTogetherButtonWidth = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_play_together_btn_width);
        playTogetherTipHeight = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_play_together_tip_height);
        playTogetherDialogHeight = AppResHelper.getDimensionPixelOffset(R.dimen.game_mlive_tool_play_together_dialog_height);
    }

    /**
     * Creates the adapter only once, so addChatMessage can call this again without replacing the
     * list's adapter; the marquee listener is set again on each call.
     */
    private void initChatAdapter() {
        if (null == chatAdapter) {
            chatAdapter = new LivingToolMessageAdapter();
            chatListView.setAdapter(chatAdapter);
        }
        singleChatSwitcher.setOnMarqueeCompleteListener(new LivingToolSingleChatTextView.MarqueeCompleteListener() {
            @Override
            public void onMarqueeComplete() {
                // When the ticker finishes scrolling, the cached message is shown 50 ms later.
                // This is what drains pendingMessage after a message arrived during an animation.
                messageHandler.sendEmptyMessageDelayed(2, 50L);
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view receives the whole gesture; the window moves only
        // after the finger leaves the touch slop.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Offsets are in view coordinates and stay fixed for the gesture, so the same
                // point of the window stays under the finger while dragging.
                offsetX = event.getX();
                offsetY = event.getY();
                dragging = false;

                // Only the anchor icon shows a pressed state, and ACTION_UP clears it.
                if (FloatWindowPermissionHelper.isPointInVisibleView(anchorImage, (int) offsetX, (int) offsetY)) {
                    anchorImage.setPressed(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();

                if (dragging) {
                    // Example: raw 300,500 with offset 20,30 and a 60 pixel status bar put the
                    // window at x 280, y 500-30-60 = 410.
                    floatParams.x = (int) (rawX - offsetX);
                    floatParams.y = (int) (rawY - offsetY - statusBarHeight);

                    // Any drag undoes the half-hidden anchor.
                    setAnchorShifted(false);
                    updateWindowLocation();
                } else {
                    float x = rawX - downRawX;
                    float y = rawY - downRawY;

                    // Until either axis moves more than touchSlop from the down point, the gesture
                    // still counts as a tap; the move that crosses the slop already positions the
                    // window.
                    if (Math.abs(x) > touchSlop || Math.abs(y) > touchSlop) {
                        dragging = true;
                        floatParams.x = (int) (rawX - offsetX);
                        floatParams.y = (int) (rawY - offsetY - statusBarHeight);

                        setAnchorShifted(false);
                        updateWindowLocation();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // 拖动到左边界时折叠全部元素，并把图标隐藏一半
                    if (floatParams.x <= 0) {
                        // The window keeps the last position from ACTION_MOVE in this branch, and
                        // collapseAll shrinks it to the anchor square.
                        collapseAll();
                        setAnchorShifted(true);
                    } else {
                        // Otherwise the final up position is applied once more, so movement
                        // between the last MOVE and the UP is not lost.
                        rawX = event.getRawX();
                        rawY = event.getRawY();

                        floatParams.x = (int) (rawX - offsetX);
                        floatParams.y = (int) (rawY - offsetY - statusBarHeight);

                        updateWindowLocation();
                    }
                } else {
                    // getX and getY are view coordinates, the same space that handleTap's hit
                    // tests use.
                    handleTap(event.getX(), event.getY());
                }
                anchorImage.setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Stores the params in the static field, so the latest call applies to all instances.
     * handleTap also reads them, not only the drag code.
     */
    public void setParams(WindowManager.LayoutParams params) {
        floatParams = params;
    }

    /**
     * Tears down in order: drops the cached message and every queued handler message so nothing
     * updates the views later, hides the window through the manager, stops the service, then
     * unregisters from ChatManager and EventBus.
     */
    public void removeFloatWindow() {
        // Only logs the manager state; the SDK check guards isAttachedToWindow, which needs
        // KITKAT.
        if (LivingToolFloatWindowManager.getFloatView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.info("PermissionUtil", "LivingToolFloatWindowView removeFloatWindow()--------LivingToolFloatWindowManager.iswindowshowing"
                    + LivingToolFloatWindowManager.isFloatViewCreated()
                    + "FloatWindow.isAttachedToWindow" + LivingToolFloatWindowManager.getFloatView().isAttachedToWindow(), true);
        }
        Log.info("TAG_LIVING_ROOM_TOOL", "remove float window", false);
        pendingMessage = null;
        messageHandler.removeCallbacksAndMessages(null);
        LivingToolFloatWindowManager.hideFloatWindow(getContext());
        AppController.stopFloatWindowService();

        ChatManager.getInstance().unregisterHandler(messageHandler);
        EventBusHelper.unregister(this);
    }

    /**
     * Every message is added to the list adapter; the branches below only decide how the newest
     * one is shown.
     */
    private void addChatMessage(MessageModel mModel) {
        if (chatAdapter == null) {
            initChatAdapter();
        }
        chatAdapter.addMessage(mModel);
        if (enableChatList) {
            // List mode scrolls to the last row, for example position 11 when there are 12
            // messages.
            chatListView.setSelection(chatAdapter.getCount() - 1);
        } else if (enableChat) {
            // 正在执行动画的时候什么也不做
            boolean animating = singleChatSwitcher.isAnimating();

            // 缓存未显示的消息，无论view正在播放还是未播放动画，都是可信任的缓存，避免非动画过程中的消息丢失
            pendingMessage = mModel;

            // While the ticker animates, the marquee-complete callback posts message 2 later.
            // Otherwise display waits 500 ms, so a burst of messages shows only its last one.
            if (!animating) {
                postPendingMessage(false);
            }
        } else {
            // With chat hidden the message is only cached; it appears when chat is enabled again
            // or show is called.
            pendingMessage = mModel;
        }
    }

    /**
     * 根据配置计算窗口视图大小 chat list > chat > menu > home tool
     */
    private void computeWindowSize() {
        // The list size also needs enableChat, and the menu size applies only while chat is off.
        if (enableChat && enableChatList) {
            windowViewWidth = chatListWidth;
            windowViewHeight = chatListHeight;
        } else if (enableChat) {
            windowViewWidth = chatWidth;
            windowViewHeight = chatHeight;
        } else if (enableMenu) {
            windowViewWidth = menuOpenWidth;
            windowViewHeight = menuOpenHeight;
        } else {
            windowViewWidth = collapsedWidth;
            windowViewHeight = collapsedHeight;
        }
        // The extras add on top. Example: chat mode 300x96 plus a passenger tip of 30 and a button
        // of 80 becomes 380x126.
        if (driveCarState.hasPassenger) {
            windowViewHeight += playTogetherTipHeight;
        }
        if (driveCarState.buttonVisible) {
            windowViewWidth += playTogetherButtonWidth;
        }
        if (driveCarState.dialogVisible) {
            windowViewHeight += playTogetherDialogHeight;
        }

        Log.debug("TAG_LIVING_ROOM_TOOL", "compute window size ... windowViewWidth:" + windowViewWidth + ", windowViewHeight:" + windowViewHeight, false);
    }

    private void updateWindowLocation() {
        // Moves the window but keeps the size last set by updateWindowSize.
        windowManager.updateViewLayout(this, floatParams);
        Log.debug("TAG_LIVING_ROOM_TOOL", "update window location ... x:" + floatParams.x + ", y:" + floatParams.y + ", w:" + windowViewWidth + ", h:" + windowViewHeight, false);
    }

    private void updateWindowSize() {
        computeWindowSize();
        // Before setParams or before the view is added to the window manager, only the sizes are
        // computed.
        if (floatParams == null || getParent() == null) {
            return;
        }
        floatParams.width = windowViewWidth;
        floatParams.height = windowViewHeight;
        windowManager.updateViewLayout(this, floatParams);
        Log.info("TAG_LIVING_ROOM_TOOL", "update window size...windowViewWidth:" + windowViewWidth + ", windowViewHeight:" + windowViewHeight, false);
    }

    private void handleTap(float x, float y) {
        // A half-hidden window, with x below zero, is moved back to the left edge before the menu
        // toggles.
        if (FloatWindowPermissionHelper.isPointInVisibleView(anchorImage, (int) x, (int) y)) {
            if (floatParams.x < 0) {
                floatParams.x = 0;
                setAnchorShifted(false);
                updateWindowLocation();
            }

            toggleMenu();
        } else if (FloatWindowPermissionHelper.isPointInVisibleView(viewerNumText, (int) x, (int) y)) {
            toggleChatList();
        }
    }

    private void toggleChatList() {
        // Closing the list returns to one-line mode if chat is on, reposting the adapter's last
        // message so the ticker shows the latest text. Opening it hides the ticker and scrolls to
        // the last row.
        if (enableChatList) {
            enableChatList = false;

            if (enableChat) {
                // getCount minus one is -1 for an empty adapter, so nothing is posted then.
                int pos = chatAdapter.getCount() - 1;
                if (pos >= 0) {
                    MessageModel model = chatAdapter.getItem(pos);
                    if (model != null) {
                        pendingMessage = model;
                        postPendingMessage(true);
                    }
                }
                singleChatSwitcher.setVisibility(VISIBLE);
            } else {
                singleChatSwitcher.setVisibility(GONE);
            }

            chatListView.setVisibility(GONE);
            viewerNumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_living_room_tool_chat_unfold, 0);
        } else {
            int pos = chatAdapter.getCount() - 1;
            enableChatList = true;
            singleChatSwitcher.setVisibility(GONE);
            chatListView.setVisibility(VISIBLE);
            // Re-selects only when the list is not already there; with an empty adapter pos is -1.
            if (chatListView.getSelectedItemPosition() != pos) {
                chatListView.setSelection(pos);
            }
            viewerNumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_living_room_tool_chat_fold, 0);
        }

        // Either way the menu closes, and the updateWindowSize call in closeMenu applies the new
        // list flag to the window size.
        closeMenu();
        Log.info("TAG_LIVING_ROOM_TOOL", "toggle chat list state ... enableChat:" + enableChat + ", enableChatList:" + enableChatList, false);
    }

    /**
     * collapseAll passes showTip false, so a drag to the edge shows no toast. Enabling chat posts
     * the cached message at once.
     */
    private void toggleChat(boolean showTip) {
        if (enableChat) {
            ClickEventReporter.reportInfo("clk_mob_12_10", null);
            enableChat = false;
            contentLayout.setVisibility(GONE);
            chatButton.setSelected(false);
            if (showTip) {
                LivingToolFloatWindowManager.showMessageByRes(R.string.tip_live_tool_disable_chat);
            }
        } else {
            ClickEventReporter.reportInfo("clk_mob_12_11", null);
            enableChat = true;
            contentLayout.setVisibility(VISIBLE);
            chatButton.setSelected(true);
            if (showTip) {
                LivingToolFloatWindowManager.showMessageByRes(R.string.tip_live_tool_enable_chat);
            }
            postPendingMessage(true);
        }
        // Flips the menu too, which closes it when the chat button is pressed inside the open menu
        // and recomputes the size. refreshOverlays then re-shows drive-car items only if a chat
        // view is visible.
        toggleMenu();
        refreshOverlays();

        Log.info("TAG_LIVING_ROOM_TOOL", "toggle chat state... enableChat:" + enableChat, false);
    }

    /**
     * Example: fromDialog true sets videoOn to false whatever it was; fromDialog false flips it,
     * from true to false or from false to true.
     */
    private void toggleVideo(boolean fromDialog) {
        // 外部暂停时强制关闭视频
        videoOn = !fromDialog && !videoOn;
        videoSwitch.setImageDrawable(AppResHelper.getDrawable(videoOn ? R.drawable.icon_video_switcher : R.drawable.icon_video_switcher_off));

        if (!videoOn) {
            LivingToolFloatWindowManager.showMessageByRes(R.string.tip_live_pause_tool_video);
        }

        // Only user clicks are broadcast, with video on posting 2 and off posting 3. The event tag
        // is this class's simple name, so onEvent drops this view's own posts.
        if (!fromDialog) {
            EventBus.getDefault().post(new LiveManageEvent(getClass().getSimpleName(), videoOn ? 2 : 3));
        }

        toggleMenu();
    }

    private void toggleSound(boolean fromDialog) {
        // 外部暂停时强制静音
        soundMuted = fromDialog || !soundMuted;
        soundSwitch.setImageDrawable(AppResHelper.getDrawable(soundMuted ? R.drawable.icon_sound_switcher_off : R.drawable.icon_sound_switcher));

        if (soundMuted) {
            LivingToolFloatWindowManager.showMessageByRes(R.string.tip_live_pause_tool_sound);
        }

        if (!fromDialog) {
            EventBus.getDefault().post(new LiveManageEvent(getClass().getSimpleName(), soundMuted ? 5 : 4));
        }

        toggleMenu();
    }

    /**
     * Closing restores the logo icon, re-shows the ticker only in one-line chat mode and hides the
     * passenger tip. Opening swaps to the close icon, hides the ticker and gives the menu its own
     * background only when chat is off.
     */
    private void toggleMenu() {
        if (enableMenu) {
            enableMenu = false;
            menuLayout.setVisibility(GONE);
            anchorImage.setImageResource(R.drawable.selector_icon_living_room_tool_logo);
            singleChatSwitcher.setVisibility(enableChat && !enableChatList ? VISIBLE : GONE);
            toolTipLayout.setVisibility(GONE);
        } else {
            enableMenu = true;
            menuLayout.setBackgroundResource(enableChat ? android.R.color.transparent : R.drawable.bg_living_room_tool_menu);
            menuLayout.setVisibility(VISIBLE);
            anchorImage.setImageResource(R.drawable.selector_icon_living_room_tool_close);
            singleChatSwitcher.setVisibility(GONE);
        }

        updateWindowSize();

        Log.info("TAG_LIVING_ROOM_TOOL", "toggle menu state... enableMenu:" + enableMenu, false);
    }

    /**
     * Unlike toggleMenu, leaves the ticker and tip visibility alone, and only forces the flag to
     * false instead of flipping it.
     */
    private void closeMenu() {
        enableMenu = false;
        menuLayout.setVisibility(GONE);
        anchorImage.setImageResource(R.drawable.selector_icon_living_room_tool_logo);

        updateWindowSize();
    }

    /**
     * 折叠全部悬浮窗元素
     */
    private void collapseAll() {
        // Order matters because toggleChat also flips the menu, so the menu check runs last.
        // Example: list and chat on, menu closed; toggleChatList closes the list, toggleChat turns
        // chat off and opens the menu, then the last check closes it.
        if (enableChatList) {
            toggleChatList();
        }
        if (enableChat) {
            toggleChat(false);
        }
        if (enableMenu) {
            toggleMenu();
        }
    }

    private void refreshOverlays() {
        // All three drive-car views are hidden first, then re-shown from driveCarState only while
        // the ticker or the list is visible.
        toolTipLayout.setVisibility(GONE);
        driveCarButton.setVisibility(GONE);
        driveCarDialog.setVisibility(GONE);
        if (singleChatSwitcher.getVisibility() == VISIBLE || chatListView.getVisibility() == VISIBLE) {
            if (driveCarState.hasPassenger) {
                // Replays the passenger event through onEvent, which shows the tip and the button
                // and updates the window size.
                PairInfo pairInfo = new PairInfo();
                pairInfo.first = "have_passenger";
                pairInfo.second = driveCarState.passengerText;
                onEvent(pairInfo);
            }
            if (driveCarState.buttonVisible) {
                driveCarButton.setVisibility(VISIBLE);
            }
            if (driveCarState.dialogVisible) {
                showDriveCarDialog();
            }
        }
    }

    private void postPendingMessage(boolean immediately) {
        // Removing any queued what-2 message first leaves at most one display pending; the delayed
        // path waits 500 ms.
        messageHandler.removeMessages(2);
        if (immediately) {
            Message.obtain(messageHandler, 2).sendToTarget();
        } else {
            messageHandler.sendEmptyMessageDelayed(2, 500L);
        }
    }

    public void openLivingRoom() {
        Context context = getContext();
        if (context != null) {
            // Carries the launch extras back to the activity. A context that is not an Activity
            // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            Intent intent = new Intent(context, LivingRoomActivity.class);

            if (launchIntent != null) {
                intent.putExtras(launchIntent);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        // The window is removed even when the context is null and no activity starts.
        removeFloatWindow();
    }

    private void setAnchorShifted(boolean shifted) {
        // Returns early when the state is unchanged, so repeated drag moves don't re-layout the
        // icon.
        if (shifted && anchorShifted || !shifted && !anchorShifted) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorImage.getLayoutParams();
        if (shifted) {
            anchorShifted = true;
            // Example: a 96 pixel collapsed width gives a margin of -48, placing half the icon
            // past the window's left edge.
            layoutParams.leftMargin = -collapsedWidth / 2;
        } else {
            anchorShifted = false;
            layoutParams.leftMargin = 0;
        }

        anchorImage.setLayoutParams(layoutParams);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 直播提供通知暂停直播操作
    ///////////////////////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveManageEvent event) {
        // Skips events this class posted itself, recognised by the simple-name tag.
        if (getClass().getSimpleName().equals(event.tag)) {
            return;
        }

        switch (event.event) {
            // Event 6 forces video off and sound muted without rebroadcasting. Each call also
            // toggles the menu, so the pair leaves enableMenu as it was.
            case 6:
                toggleVideo(true);
                toggleSound(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids without a case do nothing here.
        switch (view.getId()) {
            case R.id.btn_toolbar_home:
                ClickEventReporter.reportInfo("clk_mob_12_8", null);
                openLivingRoom();
                break;
            case R.id.btn_toolbar_chat:
                toggleChat(true);
                break;
            case R.id.iv_video_switch:
                toggleVideo(false);
                break;
            case R.id.iv_sound_switch:
                toggleSound(false);
                break;
            default:
                break;
        }
        // Runs after the switch for every click, whether or not an id matched.
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/floatwindow/LivingToolFloatWindowView",
                "onClick", "656", view);
    }

    /**
     * Flags for the invitation overlays, read by computeWindowSize and refreshOverlays.
     * passengerText is kept so that the tip can be rebuilt.
     */
    static class DriveCarState {
        public boolean hasPassenger;
        public boolean buttonVisible;
        public boolean dialogVisible;
        public String passengerText;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final PairInfo cheyenneMsgContent) {
        switch (cheyenneMsgContent.first) {
            case "have_passenger":
                // Empty text is ignored. Otherwise the tip and button appear and the window grows;
                // tapping the tip hides it and shrinks the window again.
                if (StringUtils.isNotEmpty(cheyenneMsgContent.second)) {
                    driveCarState.hasPassenger = true;
                    toolTipLayout.setVisibility(VISIBLE);
                    tipText.setText(cheyenneMsgContent.second);
                    driveCarState.passengerText = cheyenneMsgContent.second;
                    toolTipLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toolTipLayout.setVisibility(GONE);
                            driveCarState.hasPassenger = false;
                            updateWindowSize();
                            BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/floatwindow/LivingToolFloatWindowView",
                                    "onClick", "740", v);
                        }
                    });
                    showDriveCarButton();
                    updateWindowSize();
                }
                break;
            case "close_car":
                // Clears every flag so the next refreshOverlays shows nothing, and removes the
                // sticky event so it is not replayed on a later registration.
                driveCarState.buttonVisible = false;
                driveCarState.hasPassenger = false;
                driveCarState.dialogVisible = false;
                //开车移除粘性消息
                EventBus.getDefault().removeStickyEvent(cheyenneMsgContent);
                break;
            default:
                break;
        }
    }

    /**
     * Called again by showDriveCarDialog, which only replaces the click listener.
     */
    private void showDriveCarButton() {
        driveCarState.buttonVisible = true;
        driveCarButton.setVisibility(VISIBLE);
        driveCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the dialog is open do nothing beyond logging.
                if (driveCarDialog.getVisibility() == VISIBLE) {
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/floatwindow/LivingToolFloatWindowView",
                            "onClick", "764", v);
                    return;
                }
                toolTipLayout.setVisibility(GONE);
                driveCarState.hasPassenger = false;
                // Both callbacks post to the main thread before touching views or showing a toast.
                // A data reply opens the dialog, and a status change shows its info as a toast.
                LivingToolFloatWindowManager.sendDriveCarRequest(new RoomEventListener() {

                    @Override
                    public void onTcpData(short service, short command, JsonData jsonData) {
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDriveCarDialog();
                                updateWindowSize();
                            }
                        });
                    }

                    @Override
                    public void onStatusChanged(final String info, int status) {
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppContext.getInstance(), info, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/floatwindow/LivingToolFloatWindowView",
                        "onClick", "764", v);
            }
        });
    }

    /**
     * Showing the dialog also shows the button, so refreshOverlays can restore both from
     * dialogVisible alone. The click listeners are reattached on each call.
     */
    private void showDriveCarDialog() {
        showDriveCarButton();
        driveCarState.dialogVisible = true;
        driveCarDialog.setVisibility(View.VISIBLE);
        View yesView = driveCarDialog.findViewById(R.id.drive_car_dialog_yes);
        View enterGameView = driveCarDialog.findViewById(R.id.drive_car_dialog_enter_game);

        yesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming only hides the dialog and shrinks the window; the button stays.
                driveCarState.dialogVisible = false;
                driveCarDialog.setVisibility(View.GONE);
                updateWindowSize();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/floatwindow/LivingToolFloatWindowView",
                        "onClick", "807", view);
            }
        });

        enterGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launching needs a current activity; without one the tap is only logged.
                if (null == AppContext.getInstance().currentActivity) {
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/floatwindow/LivingToolFloatWindowView",
                            "onClick", "815", v);
                    return;
                }
                String url = "{\"appUrl\":\"buildtopia://app.example:/openwith\"}";
                // If the app is installed, the button and dialog are dropped and the app is
                // opened. Otherwise a download page opens in the system browser and the invitation
                // stays.
                if (WebHelper.checkAppInstalled(AppContext.getInstance().currentActivity, url)) {
                    driveCarState.buttonVisible = false;
                    driveCarButton.setVisibility(View.GONE);
                    driveCarState.dialogVisible = false;
                    driveCarDialog.setVisibility(View.GONE);
                    updateWindowSize();
                    try {
                        WebHelper.forceOpenApp(AppContext.getInstance().currentActivity, url);
                    } catch (JSONException e) {
                        // A JSONException from forceOpenApp is only printed; the overlays are
                        // already hidden by then.
                        e.printStackTrace();
                    }
                } else {
                    WebHelper.openSystemBrowser(AppContext.getInstance().currentActivity, "{\"url\":\"https://download.example/d/g/bt/c/cc\"}");
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/floatwindow/LivingToolFloatWindowView",
                        "onClick", "815", v);
            }
        });
        updateWindowSize();
    }

    /**
     * Bound to the main looper, so every message it handles, including those from ChatManager's
     * registered handler, runs on the main thread where the views live.
     */
    final Handler messageHandler = new Handler(getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 formats the viewer count from msg.obj into the viewer text
                    // resource.
                    viewerNumText.setText(AppResHelper.getString(R.string.txt_viewer, (String) msg.obj));
                    break;
                case 2:
                    // 展示缓存的单条聊天消息
                    if (pendingMessage != null) {
                        MessageModel pending = pendingMessage;
                        // Types 1, 3 and 4 show pending.gift and type 0 shows pending.chat.spann,
                        // unless pending.chat has faces. Those messages, and every type 2 message,
                        // are rebuilt by ChannelMessageUtils with chatContent set to a fixed
                        // placeholder text. Other types are dropped unshown.
                        if (pending.type == 0 || pending.type == 1 || 4 == pending.type || 3 == pending.type) {
                            Spanned spanned = (pending.type == 1 || 4 == pending.type || 3 == pending.type) ? pending.gift : pending.chat.spann;
                            if (pending.chat != null && pending.chat.hasCcFaces) {
                                pending.chatContent = "点击展开查看表情";
                                singleChatSwitcher.setText(ChannelMessageUtils.buildChatMessage(AppContext.getInstance(), pending).spann);
                            } else {
                                singleChatSwitcher.setText(spanned);
                            }
                        } else if (pending.type == 2) {
                            pending.chatContent = "点击展开查看表情";
                            singleChatSwitcher.setText(ChannelMessageUtils.buildChatMessage(AppContext.getInstance(), pending).spann);
                        }
                        // Cleared in every case, so a cached message is shown at most once.
                        pendingMessage = null;
                    }
                    break;
                case 1001:
                // Messages 1001 and 1003 carry the model in obj, while 1002 carries it in its data
                // Bundle; all three go through addChatMessage.
                case 1003: {
                    final MessageModel model = (MessageModel) msg.obj;
                    addChatMessage(model);
                }
                break;
                case 1002: {
                    // 礼物消息放在Bundle中传递
                    MessageModel model = (MessageModel) msg.getData().getSerializable("gift_message");
                    addChatMessage(model);
                }
                break;
                default:
                    break;
            }
        }
    };
}
