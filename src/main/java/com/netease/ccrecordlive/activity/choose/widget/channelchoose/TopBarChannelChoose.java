/*
 * Top bar holding the avatar, message button, scan button and title, plus red points on the avatar
 * and on the messages. It listens on the default EventBus only while attached to a window.
 * Unread-count changes refresh the message point, refresh events re-check the avatar point, and
 * playback-tip events show a popup under the avatar. Avatar taps hide the point, close the tip and
 * open the user centre, while message and scan taps open their own screens. Detaching drops queued
 * handler work and dismisses the popup.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose;

import com.netease.ccrecordlive.controller.message.MessageListManager;
import com.netease.ccrecordlive.activity.ucenter.view.PlaybackSwitchTipPopup;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.CircleImageView;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.cc.utils.update.UpdateManager;
import com.netease.cclive.projectionscreen.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.activity.choose.ScanActivity;
import com.netease.ccrecordlive.activity.choose.launcher.ContextAction;
import com.netease.ccrecordlive.activity.choose.launcher.ContextLauncher;
import com.netease.ccrecordlive.activity.choose.launcher.MessageCenterLauncher;
import com.netease.ccrecordlive.activity.choose.launcher.UCenterLauncher;
import com.netease.ccrecordlive.activity.choose.model.AvatarRedPointRefreshEvent;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.message.MessageListChangedEvent;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.event.PlaybackTipEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopBarChannelChoose extends RelativeLayout {
    private CircleImageView        avatarView;
    private ImageView msgRedPoint;
    private ImageView scanButton;
    private TextView  titleView;

    private ContextLauncher avatarClickHandler;
    private ContextAction   messageNavigator;

    /**
     * Bound to the main looper; in this view it is only cleared on detach.
     */
    private Handler                   handler;
    private ImageView heartRedPoint;
    private PlaybackSwitchTipPopup    tipPopup;

    public TopBarChannelChoose(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
        initViews(attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregister in onDetachedFromWindow. The red point is re-read
        // here because changes posted while detached are not received.
        EventBus.getDefault().register(this);
        updateMessageRedPoint();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending callback and message on the handler.
        handler.removeCallbacksAndMessages(null);
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }

    public void setHeartRedPointVisible(boolean visible) {
        heartRedPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    private void initViews(AttributeSet attrs) {
        final View view = View.inflate(getContext(), R.layout.top_bar_choose, this);
        avatarView = (CircleImageView) view.findViewById(R.id.head);
        ImageView messageButton = (ImageView) view.findViewById(R.id.message);
        msgRedPoint = (ImageView) view.findViewById(R.id.iv_msg_red_point);
        heartRedPoint = (ImageView) view.findViewById(R.id.iv_hear_red_point);

        // This needs heartRedPoint, so it runs only after that view is looked up above.
        refreshAvatarRedPoint();

        titleView = (TextView) view.findViewById(R.id.title);
        avatarClickHandler = new UCenterLauncher();
        messageNavigator = new MessageCenterLauncher();

        scanButton = (ImageView) view.findViewById(R.id.ic_scan);
        scanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.start(v.getContext());
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/widget/channelchoose/TopBarChannelChoose",
                        "onClick", "108", v);
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventReporter.reportInfo("clk_mob_12_15", null);
                setHeartRedPointVisible(false);
                // Stores true for the playback-tip setting, as dismissPlaybackTip also does.
                AppSettings.setShowUserPlaybackTip(true);
                dismissPlaybackTip();
                avatarClickHandler.launch(v.getContext());
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/widget/channelchoose/TopBarChannelChoose",
                        "onClick", "114", v);
            }
        });

        messageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickEventReporter.reportInfo("clk_mob_12_16", null);
                messageNavigator.launch(v.getContext());
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/widget/channelchoose/TopBarChannelChoose",
                        "onClick", "124", v);
            }
        });

        if (attrs != null) {
            // Index 0 of the styleable is read as the title. When it is absent, the layout's own
            // title text is kept.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TopBarChannelChoose);
            String title = ta.getString(0);
            ta.recycle();
            if (title != null) {
                titleView.setText(title);
            }
        }
    }

    public void setAvatar(String portrait) {
        // Builds the image from ServerUrls.portraitUrl, the given portrait value and the stored
        // user type.
        BitmapLoader.displayImage(getContext(), avatarView, ServerUrls.portraitUrl, portrait, UserSettings.getUserPType());
    }

    public void updateMessageRedPoint() {
        if (MessageListManager.getInstance().getTotalUnreadCount() > 0) {
            msgRedPoint.setVisibility(VISIBLE);
        } else {
            msgRedPoint.setVisibility(GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageListChangedEvent event) {
        // Only type 0 refreshes the point; other event types are ignored.
        if (event.type == 0) {
            updateMessageRedPoint();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AvatarRedPointRefreshEvent event) {
        refreshAvatarRedPoint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlaybackTipEvent event) {
        showPlaybackTip();
    }


    public void showPlaybackTip() {
        // Closing first means repeated events never stack two showings. It also writes the tip
        // setting whenever a popup already exists.
        dismissPlaybackTip();
        if (UInfoController.getInstance().isPlaybackAvailable() && avatarView.isAttachedToWindow()) {
            // Created lazily once and reused for later showings.
            if (tipPopup == null) {
                tipPopup = new PlaybackSwitchTipPopup(avatarView.getContext());
            }
            Rect anchorRect = new Rect();
            avatarView.getGlobalVisibleRect(anchorRect);
            // A left edge of 0 is taken as no usable anchor, and nothing is shown.
            if (anchorRect.left != 0) {
                Log.info("PlaybackSwitchTipPopWin", "show playbackSwitchTipPopWin");
                // With NO_GRAVITY the x and y are window coordinates: aligned with the avatar's
                // left edge and 8 dp below its bottom.
                tipPopup.showAtLocation(avatarView,Gravity.NO_GRAVITY,anchorRect.left, anchorRect.bottom + DisplayUtils.dp2px(getContext(), 8.0F));
            }
        }
    }

    public void dismissPlaybackTip() {
        // Returns before touching the setting when no popup was ever created.
        if (tipPopup == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 22) {
            //isAttachedInDecor 需要 API 22，只在已添加到窗口时关闭
            if (tipPopup.isAttachedInDecor()) {
                tipPopup.dismiss();
            }
        } else {
            tipPopup.dismiss();
        }
        // Written whether or not anything was dismissed.
        AppSettings.setShowUserPlaybackTip(true);
    }

    private void refreshAvatarRedPoint() {
        // Each check can only turn the point on. It is hidden by an avatar tap or by
        // setAvatarEnable(false), not here.
        if (UpdateManager.getInstance().isDisplayed) {
            setHeartRedPointVisible(true);
        }
        if (UInfoController.getInstance().isPlaybackAvailable()) {
            setHeartRedPointVisible(true);
        }
    }

    public void setScanEnable(boolean isEn) {
        scanButton.setVisibility(isEn ? VISIBLE : GONE);
    }

    public void setAvatarEnable(boolean isEn) {
        avatarView.setVisibility(isEn ? VISIBLE : GONE);
        // The heart point follows avatar visibility, so enabling shows it even if neither refresh
        // condition holds.
        setHeartRedPointVisible(isEn);
    }

    public void setMsgEnable(boolean isEn) {
        findViewById(R.id.message).setVisibility(isEn ? VISIBLE : GONE);
        // Enabling shows the red point regardless of the unread count until updateMessageRedPoint
        // next runs.
        msgRedPoint.setVisibility(isEn ? VISIBLE : GONE);
    }

    public void setTitleText(String content){
        // Empty content leaves the title unchanged.
        if(!StringUtils.isEmpty(content) && titleView != null){
            titleView.setText(content);
            // Only this exact literal gets the bold typeface; any other text resets it to the
            // default.
            if ("直播中".equals(content)) {
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                titleView.setTypeface(Typeface.DEFAULT);
            }
        }
    }

}
