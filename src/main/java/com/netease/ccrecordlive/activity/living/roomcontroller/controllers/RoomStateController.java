/*
 * Turns signals that end or interrupt a live session into a stopped room and a dialog. TCP
 * broadcasts registered under the tag RoomStateController, EventBus events and a local kick-out
 * broadcast all lead into handleRoomState or showErrorDialog. Most paths call
 * AppController.onRoomClosed(true) before showing the message, and the dialog's button then
 * decides what follows: close the room, go to login, or keep the room open. Every listener is
 * registered in onCreate and removed in onDetach, with the TCP listeners cancelled by the same
 * tag. One NiftyDialogBuilder, created on first use, is shared by every dialog.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.MyLiveRoomActivity;
import com.netease.ccrecordlive.activity.living.fragment.MicQueueDialogFragment;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.login.LoginActivity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.chat.AppController;
import com.netease.ccrecordlive.controller.liverole.LiveRoleEvent;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;
import com.netease.ccrecordlive.controller.micqueue.MicQueueEvent;
import com.netease.ccrecordlive.controller.enterroom.RoomStateEvent;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RoomStateController extends BaseLiveController {
    /**
     * Created on first use from the current activity and shared by showErrorDialog and the
     * template-change dialog in handleRoomState.
     */
    private NiftyDialogBuilder tipsDialog;

    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle arguments) {
        // Listeners start in onCreate, before any view exists, so signals can arrive early;
        // showErrorDialog checks for an activity when it runs.
        super.onCreate(arguments);
        registerTcpListeners();
        registerForbidLiveListener();
        registerDispatchListener();
        registerVideoStatusListener();
        EventBusHelper.register(this);

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it; the single unregister in onDetach removes both filters.
        LocalBroadcastManager.getInstance(AppContext.getInstance()).registerReceiver(kickOutReceiver,
                new IntentFilter("com.netease.ccrecordlive.network.state.change"));
        LocalBroadcastManager.getInstance(AppContext.getInstance()).registerReceiver(kickOutReceiver,
                new IntentFilter("com.netease.ccrecordlive.kickout-channel"));
    }

    /**
     * 页面销毁
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the TCP listeners by the same tag string they were registered with.
        TcpHelper.getInstance().cancel("RoomStateController");
        EventBusHelper.unregister(this);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(kickOutReceiver);
    }

    /**
     * 网络变更/踢出频道的广播
     */
    private final BroadcastReceiver kickOutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action returns early, since switching on a null String throws
            // NullPointerException.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.netease.ccrecordlive.kickout-channel":
                    // Same outcome as handleRoomState(2), taken directly from the local broadcast.
                    AppController.getInstance().onRoomClosed(true);
                    showErrorDialog(R.string.tip_error_kick_out_channel, false, false);
                    break;
            }
        }
    };

    /**
     * 视图创建
     */
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
    }

    private void registerTcpListeners() {
        // Each listener is keyed by a (sid, cid) pair: 6144/30 leads to state 2 and 512/24 to
        // state 7. The type field is only logged and reads as 1 when absent.
        TcpHelper.getInstance().recvBroadcast("RoomStateController", (short)6144, (short)30, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String string, short sid, short cid, final JsonData jsonData) {
                Log.debug("TAG_ENTER_ROOM", "be kicked!! type " + jsonData.mJsonData.optInt("type", 1), true);
                handleRoomState(2);
            }
        });

        TcpHelper.getInstance().recvBroadcast("RoomStateController", (short)512, (short)24, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String string, short sid, short cid, final JsonData jsonData) {
                Log.debug("TAG_ENTER_ROOM", "push out channel by other client!! ", true);
                handleRoomState(7);
            }
        });
    }

    private void registerForbidLiveListener() {
        TcpHelper.getInstance().recvBroadcast("RoomStateController",
                (short)-24562, (short)2, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String string, short sid, short cid, final JsonData jsonData) {
                // Only result 0 with a data object whose msgtype is 641 leads to state 5; any
                // other result, a missing data object or another msgtype is ignored.
                int code = jsonData.mJsonData.optInt("result", -1);
                if (code == 0) {
                    JSONObject data = jsonData.mJsonData.optJSONObject("data");
                    if (data != null && data.optInt("msgtype") == 641) {
                        Log.debug("TAG_ENTER_ROOM", "forbid live!! ", true);
                        handleRoomState(5);
                    }
                }
            }
        });
    }

    private void registerDispatchListener() {
        // Any 6144/31 broadcast leads to state 6 without reading the payload.
        TcpHelper.getInstance().recvBroadcast("RoomStateController", (short)6144, (short)31, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String string, short sid, short cid, final JsonData jsonData) {
                handleRoomState(6);
            }
        });
    }

    private void registerVideoStatusListener() {
        TcpHelper.getInstance().recvBroadcast("RoomStateController",
                (short)6144, (short)16, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String cmd, short sid, short cid, final JsonData data) {
                try {
                    // result reads as -1 when absent and ccid as "0", so a broadcast without ccid
                    // never closes the room. State 8 follows only for a non-"0" ccid that does not
                    // equal the user's own ccid from UInfoController.
                    int result = data.mJsonData.optInt("result", -1);
                    Log.debug("TAG_ENTER_ROOM", "receive room video status bc. result: " + result + ", json " + data.toString(), true);
                    if (result == 0) {
                        String curVideoCcid = data.mJsonData.optString("ccid", "0");
                        if (!"0".equals(curVideoCcid)
                                && !curVideoCcid.equals(UInfoController.getInstance().ccid)) {
                            handleRoomState(8);
                        }
                    }
                } catch (Exception e) {
                    // A parse exception is logged with the raw data and leaves the room unchanged.
                    Log.e("TAG_ENTER_ROOM", "receive room video status bc. parse exception" + data, true);
                }
            }
        });
    }

    /**
     * 进入房间
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RoomStateEvent event) {
        switch (event.type) {
            // Type 1 starts entering the room, type 3 goes through handleRoomState, and other
            // types are ignored.
            case 1:
                Log.debug("TAG_LIVING_ROOM", "ROOM_STATE_EVENT_ENTER_ROOM 进房间 code = " + event.code, true);
                AppController.getInstance().enterRoom();
                break;
            case 3:
                handleRoomState(3);
                break;
        }
    }

    /**
     * 处理房间状态
     *
     * @param roomState roomState
     */
    private void handleRoomState(int roomState) {
        // Every known state stops the live with onRoomClosed(true) before its dialog. Unknown codes do
        // nothing.
        switch (roomState) {
            case 2:
                Log.debug("TAG_LIVING_ROOM", "被T频道bc!!", true);
                AppController.getInstance().onRoomClosed(true);
                showErrorDialog(R.string.tip_error_kick_out_channel, false, false);
                break;
            case 5:
                Log.debug("TAG_LIVING_ROOM", "被封号bc!!", true);
                AppController.getInstance().onRoomClosed(true);
                showErrorDialog(R.string.tip_error_be_freeze, false, false);
                break;
            case 6:
                Log.debug("TAG_LIVING_ROOM", "被调度bc!!", true);
                AppController.getInstance().onRoomClosed(true);
                showErrorDialog(R.string.tip_error_dispatch_channel, false, false);
                break;
            case 7:
                Log.debug("TAG_LIVING_ROOM", "其他端频道互踢bc!!", true);
                AppController.getInstance().onRoomClosed(true);
                showErrorDialog(R.string.tip_error_push_out_channel, false, false);
                break;
            // Case 3 only comes from the MAIN-thread RoomStateEvent handler and builds its dialog
            // inline instead of through showErrorDialog. Its two buttons differ: switch room
            // clears the room state and opens MyLiveRoomActivity, while confirm closes the room.
            case 3:
                Log.debug("TAG_LIVING_ROOM", "切模板bc!!", true);
                AppController.getInstance().onRoomClosed(true);
                if (tipsDialog == null) {
                    tipsDialog = new NiftyDialogBuilder(getActivity());
                }
                String msg = AppResHelper.getString(R.string.tip_error_template_changed);
                String positiveStr = AppResHelper.getString(R.string.btn_switch_room);
                String negativeStr = AppResHelper.getString(R.string.text_confirm);
                View.OnClickListener positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipsDialog.dismiss();
                        AppController.getInstance().clearRoomState();
                        MyLiveRoomActivity.start(getActivity());
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/RoomStateController",
                                "onClick", "206", view);
                    }
                };
                View.OnClickListener negativeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipsDialog.dismiss();
                        closeRoom();
                        Log.debug("TAG_LIVING_ROOM", "negativeListener", true);
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/RoomStateController",
                                "onClick", "214", view);
                    }
                };
                //有可能还有麦序界面没关闭
                com.netease.cc.utils.dialog.DialogHelper.dismissFragment(getActivity(), MicQueueDialogFragment.class.getSimpleName());
                DialogHelper.showTextDialogWithButtons(tipsDialog, null, msg, positiveStr, positiveListener, negativeStr, negativeListener, false);
                break;
            case 8:
                Log.debug("TAG_LIVING_ROOM", "其他主播顶视频bc!!", true);
                AppController.getInstance().onRoomClosed(true);
                showErrorDialog(R.string.tip_error_kick_out_other_living, false, false);
                break;
        }
    }

    /**
     * 该用户在当前所在的房间已经失去开播权限
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveRoleEvent event) {
        // Only type 1 is handled; it closes the room and shows the message without keeping the
        // room.
        switch (event.type) {
            case 1:
                Log.debug("TAG_LIVING_ROOM", "失去开播权限bc!!",true);
                AppController.getInstance().onRoomClosed(true);
                showErrorDialog(R.string.tip_error_loss_live_privileges, false, false);
                break;
        }
    }

    /**
     * 退出账号
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // LOGIN_SUCCESS only forwards to onLogin. LOGOUT passes goToLogin true, so confirming
        // clears the room state and opens LoginActivity instead of calling closeRoom.
        switch (event.type) {
            case LOGIN_SUCCESS:
                AppController.getInstance().onLogin();
                break;
            case LOGOUT:
                Log.debug("TAG_LIVING_ROOM", "logout...", true);
                AppController.getInstance().onRoomClosed(true);
                showErrorDialog(R.string.tip_error_be_logout, false, true);
                break;
        }
    }

    /**
     * 被移除麦首
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MicQueueEvent event) {
        // Only type 9 is handled, and only while living. onRoomClosed(false) with keepRoom true leaves
        // the room open after the user confirms.
        if (event.type == 9) {
            Log.debug("TAG_LIVING_ROOM", "移除麦首bc!!", true);
            if (AppController.getInstance().isLiving()) {
                AppController.getInstance().onRoomClosed(false);
                showErrorDialog(R.string.tip_error_mic_removed, true, false);
            }
        }
    }

    /**
     * 异常提示
     *
     * @param msgResId      msgResId
     * @param keepRoom      keepRoom
     * @param goToLogin     goToLogin
     */
    private void showErrorDialog(final int msgResId, final boolean keepRoom, final boolean goToLogin) {
        // Posting lets callers on any thread use this method; the activity check runs when the
        // task runs, after the caller has returned, and skips the dialog if no activity is
        // attached by then.
        MainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (tipsDialog == null) {
                    tipsDialog = new NiftyDialogBuilder(getActivity());
                }
                String msg = AppResHelper.getString(msgResId);
                Logger.info("TAG_LIVING_ROOM", "showTipsDialog:" + msg);
                String positiveStr = AppResHelper.getString(R.string.text_confirm);
                View.OnClickListener positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipsDialog.dismiss();
                        // Three outcomes: keepRoom true only dismisses, goToLogin true clears the
                        // room state and opens login, and otherwise closeRoom ends the page.
                        // keepRoom wins when both flags are true.
                        if (!keepRoom) {
                            if (goToLogin) {
                                AppController.getInstance().clearRoomState();
                                LoginActivity.launch(getActivity());
                            } else {
                                closeRoom();
                                Log.debug("TAG_LIVING_ROOM", "showTipsDialog", true);
                            }
                        }
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/roomcontroller/controllers/RoomStateController$9",
                                "onClick", "315", view);
                    }
                };
                //有可能还有麦序界面没关闭
                com.netease.cc.utils.dialog.DialogHelper.dismissFragment(getActivity(), MicQueueDialogFragment.class.getSimpleName());
                DialogHelper.showTitledDialog(tipsDialog, null, msg, positiveStr, positiveListener, false);
            }
        });
    }
}
