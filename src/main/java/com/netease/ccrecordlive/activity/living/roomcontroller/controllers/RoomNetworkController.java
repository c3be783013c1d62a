/*
 * Watches network broadcasts during a live session and tells the user about disconnects and about
 * switches between network types 0 and 1. A disconnect shows a tip and schedules message 20 on a
 * main-looper handler for 30 seconds later. If the network is still down then, the room is closed,
 * a dialog with a close button appears and a notification is posted. onResume cancels that pending
 * check once the network is connected, and onDetach removes it together with the EventBus
 * registration. Tips go to the floating tool window when it exists, otherwise to a toast.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.netease.cc.common.broadcast.NetworkEvent;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.NotificationUtil;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.fragment.MicQueueDialogFragment;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.chat.AppController;
import com.netease.ccrecordlive.controller.chat.ChatManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomNetworkController extends BaseLiveController {
    private NiftyDialogBuilder tipsDialog;

    /**
     * 断网后延时检查网络状态
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Arrives 30 seconds after a disconnect; the system notice is shown before the
            // connection is rechecked.
            if (msg.what == 20) {
                ChatManager.getInstance().showSystemNotice(1013);
                checkNetworkState();
            }
        }
    };

    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        EventBusHelper.register(this);
    }

    /**
     * 页面销毁
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBusHelper.unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 获得焦点
     */
    @Override
    public void onResume() {
        super.onResume();
        // Returning to the page cancels any pending disconnect check once the network is back.
        // While still offline the pending check is kept.
        if (NetworkUtil.isNetworkConnected(AppContext.getInstance())) {
            handler.removeMessages(20);
        }
    }
    /**
     * 网络状态修改
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkEvent event) {
        switch (event.status) {
            // Status -2 starts the disconnect path, status 1 reports a type change, and any other
            // status is ignored.
            case -2:
                Log.debug("TAG_LIVING_ROOM", "断网bc!!", true);
                scheduleDisconnectTips();
                break;
            case 1:
                Log.debug("TAG_LIVING_ROOM", String.format("网络变更bc!! pre:%d cur:%d", event.previousNetworkType, event.networkType), true);
                showNetworkChangedTip(event.previousNetworkType, event.networkType);
                break;
        }
    }
    /**
     * 断网提醒
     */
    private void scheduleDisconnectTips() {
        // A disconnect broadcast that arrives after the network is back is ignored, so neither a
        // tip nor a delayed check follows.
        if (NetworkUtil.isNetworkConnected(AppContext.getInstance())) {
            return;
        }

        if (LivingToolFloatWindowManager.isFloatViewCreated()) {
            LivingToolFloatWindowManager.showMessageByRes(R.string.tip_network_disconnected);
        } else {
            UITools.showToastByResId(AppContext.getInstance(), R.string.tip_network_disconnected, Toast.LENGTH_SHORT);
        }

        // Removing first keeps at most one pending check, so repeated disconnect broadcasts
        // restart the 30 * 1000 ms timer instead of stacking.
        handler.removeMessages(20);
        handler.sendEmptyMessageDelayed(20, 30 * 1000);
    }

    /**
     * 流量变化提醒
     */
    private void showNetworkChangedTip(int previousType, int currentType) {
        int msgResId = 0;
        // Only the change from 1 to 0 and from 0 to 1 gives a tip; for example, previous 1 and
        // current 1 leave msgResId at 0, and the method returns.
        if (previousType == 1 && currentType == 0) {
            msgResId = R.string.tip_network_changed_to_mobile;
        }
        if (previousType == 0 && currentType == 1) {
            msgResId = R.string.tip_network_changed_to_wifi;
        }
        if (msgResId == 0) {
            return;
        }
        if (LivingToolFloatWindowManager.isFloatViewCreated()) {
            LivingToolFloatWindowManager.showMessageByRes(msgResId);
        } else {
            UITools.showToastByResId(AppContext.getInstance(), msgResId, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 网络变更检查
     */
    private void checkNetworkState() {
        // Checked again when the delay ends, so a reconnect within the 30 seconds skips closing
        // the room.
        if (!NetworkUtil.isNetworkConnected(AppContext.getInstance())) {
            AppController.getInstance().onRoomClosed(true);
            showTipsDialog(R.string.tip_error_network_disconnected);
            NotificationUtil.showMessageNotification(AppResHelper.getString(R.string.title_notification_living_state),
                    AppResHelper.getString(R.string.tip_error_network_disconnected),
                    1013);
        }
    }
    /**
     * 断流提醒
     */
    private void showTipsDialog(int msgResId) {
        // The dialog needs a live activity to build and show on, so a missing, finishing or
        // destroyed activity skips it.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // Built once from the activity and reused for later dialogs.
        if (tipsDialog == null) {
            tipsDialog = new NiftyDialogBuilder(getActivity());
        }
        String msg = AppResHelper.getString(msgResId);
        String positiveStr = AppResHelper.getString(R.string.text_confirm);
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                // Confirming dismisses the dialog and then ends the page through closeRoom.
                closeRoom();
                Log.debug("TAG_LIVING_ROOM", "showTipsDialog", true);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/RoomNetworkController",
                        "onClick", "161", view);
            }
        };
        //有可能还有麦序界面没关闭
        com.netease.cc.utils.dialog.DialogHelper.dismissFragment(getActivity(), MicQueueDialogFragment.class.getSimpleName());
        DialogHelper.showTitledDialog(tipsDialog, null, msg, positiveStr, positiveListener, false);
    }
}
