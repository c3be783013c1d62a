/*
 * Controls the error and in-progress panels shown around room creation and screen projection.
 * bindViews must run before updateState, since it looks up every view and wires the disconnect,
 * reconnect and retry buttons. updateState then decides which panels show and adjusts the top bar
 * to match. Retry goes to an optional listener, reconnect opens the scan screen, and disconnect
 * asks for confirmation first.
 */
package com.netease.ccrecordlive.activity.choose.room.holder;

import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cclive.projectionscreen.service.ScreenLiveService;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.ScanActivity;
import com.netease.ccrecordlive.activity.choose.widget.ClickSpanTextView;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.TopBarChannelChoose;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

public class CreateRoomErrHolder {

    private View errLayout;

    private View successLayout;

    private TextView reconnectButton;
    private TextView disconnectButton;

    private View roomErrLayout;

    private TextView retryButton;

    private TopBarChannelChoose topBar;

    private ClickSpanTextView stepTwoText;

    /**
     * Optional. When it is unset, the retry button does nothing beyond logging.
     */
    private RetryListener listener;

    public void setRetryListener(RetryListener listener) {
        this.listener = listener;
    }

    public void bindViews(View parent) {

        errLayout = parent.findViewById(R.id.layout_create_err);

        successLayout = parent.findViewById(R.id.layout_proj_succ);

        reconnectButton = parent.findViewById(R.id.live_guide_btn_reconnect);
        disconnectButton = parent.findViewById(R.id.live_guide_btn_disconnect);

        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final NiftyDialogBuilder dialog = new NiftyDialogBuilder(parent.getContext());
                // The dialog has two buttons. The first only dismisses it. The second reports an
                // error code to the parent's context when that context is a ScreenLiveListener,
                // then dismisses. With a context of any other type it just closes the dialog.
                UITools.showDialogWithButtons(dialog, null, "确认要断开直播吗？", "取消", new AbsDebounceOnClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        dialog.dismiss();
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/CreateRoomErrHolder$1", "onSingleClick", "47", v);
                    }
                }, "断开直播", new AbsDebounceOnClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (parent.getContext() instanceof  ScreenLiveService.ScreenLiveListener) {
                            ((ScreenLiveService.ScreenLiveListener)(parent.getContext())).onLiveError(-100);
                        }
                        dialog.dismiss();
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/CreateRoomErrHolder$1", "onSingleClick", "52", v);
                    }
                }, true).show();

                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/CreateRoomErrHolder", "onClick", "42", v);
            }
        });

        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.start(parent.getContext());
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/CreateRoomErrHolder", "onClick", "63", v);
            }
        });

        roomErrLayout = parent.findViewById(R.id.layout_room_err);

        retryButton = parent.findViewById(R.id.btn_retry_create);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onRetry();
                }

                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/CreateRoomErrHolder", "onClick", "71", v);
            }
        });

        topBar = parent.findViewById(R.id.top_bar_create_room_err);
        // Scanning starts enabled. updateState later turns it off while the success panel is on
        // screen.
        topBar.setScanEnable(true);

        stepTwoText = parent.findViewById(R.id.tv_step_two);

    }

    /**
     * Worked cases: with projectionSuccess true and hasRoomInfo false, errLayout and successLayout
     * become visible and roomErrLayout is hidden. With only hasRoomInfo true, successLayout stays
     * visible only if it was already shown, and roomErrLayout shows when it is not. With both
     * false, all three are gone.
     */
    public void updateState(boolean projectionSuccess, boolean hasRoomInfo) {
        errLayout.setVisibility(projectionSuccess || hasRoomInfo ? View.VISIBLE : View.GONE);
        // isShown also needs every ancestor to be visible, so it reads on-screen state, not just
        // this view's own flag. The order of these lines matters because the next line reads
        // successLayout right after it is set.
        successLayout.setVisibility(hasRoomInfo && successLayout.isShown() || projectionSuccess ? View.VISIBLE : View.GONE);
        roomErrLayout.setVisibility(hasRoomInfo && !successLayout.isShown() ? View.VISIBLE : View.GONE);

        // The avatar is refreshed only when the room-error panel is on screen and user details
        // have loaded.
        if (roomErrLayout.isShown() && UInfoController.getInstance().userDetailInfo != null) {
            topBar.setAvatar(UInfoController.getInstance().userDetailInfo.pUrl);
        }

        // While the success panel shows, the title switches to its in-progress text and the scan,
        // avatar and message entries are disabled. Otherwise all three are enabled.
        topBar.setTitleText(successLayout.isShown() ? "直播中" : "开播");
        topBar.setScanEnable(!successLayout.isShown());
        topBar.setAvatarEnable(!successLayout.isShown());
        topBar.setMsgEnable(!successLayout.isShown());
    }

    public interface RetryListener {
        void onRetry();
    }
}
