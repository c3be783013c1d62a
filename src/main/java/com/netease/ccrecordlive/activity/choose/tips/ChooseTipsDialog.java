/*
 * Static helpers that show the dialogs of the room-choosing flow: password entry, a free-mic start
 * confirmation, a real-name verification prompt and a non-Wi-Fi warning. Each builds its text,
 * attaches click handlers and reports the user's choice through one of the small listener
 * interfaces at the end. The password and non-Wi-Fi dialogs are built on a NiftyDialogBuilder
 * bound to AppContext's currentActivity, while the other two go through
 * DialogHelper.showConfirmDialog. Button clicks in the Nifty dialogs are logged with BehaviorLog,
 * and the only shared state is lastDialogTime, which throttles the free-mic dialog.
 */
package com.netease.ccrecordlive.activity.choose.tips;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.uinfo.ProgressDismissEvent;

import org.greenrobot.eventbus.EventBus;

public class ChooseTipsDialog {
    /**
     * Time in milliseconds when the free-mic dialog was last shown; being static, the 1.5 second
     * throttle covers every caller, and its starting value of 0 lets the first call through.
     */
    private static long lastDialogTime;

    /**
     * 弹出输入房间密码/频道密码的对话框
     */
    public static void showPasswordDialog(final int needsRoomPassword, final int needsChannelPassword,
                                          final PasswordListener listener) {
        // Only the value 1 adds a field for each flag; with neither flag set the dialog shows no
        // field, and confirm calls onConfirm with two empty strings.
        String title = AppResHelper.getString(R.string.channel_tip_enterpassword);

        LinearLayout layout = new LinearLayout(AppContext.getInstance());
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(10, 0, 10, 0);
        layout.setOrientation(LinearLayout.VERTICAL);

        if (needsRoomPassword == 1) {
            EditText roomEdit = new EditText(AppContext.getInstance());
            // Tags 1 and 2 are how the confirm handler finds the room and channel fields again
            // through findViewWithTag, so they must stay distinct.
            roomEdit.setTag(1);
            roomEdit.setHint(R.string.channel_tip_enterpassword_room);
            roomEdit.setHintTextColor(AppResHelper.getColor(R.color.color_999999));
            roomEdit.setTextColor(AppResHelper.getColor(R.color.black));
            roomEdit.setWidth((int) AppResHelper.getDimension(R.dimen.channel_pwddialog_width));
            layout.addView(roomEdit);
        }
        if (needsChannelPassword == 1) {
            EditText channelEdit = new EditText(AppContext.getInstance());
            channelEdit.setTag(2);
            channelEdit.setHint(R.string.channel_tip_enterpassword_channel);
            channelEdit.setHintTextColor(AppResHelper.getColor(R.color.color_999999));
            channelEdit.setTextColor(AppResHelper.getColor(R.color.black));
            channelEdit.setWidth((int) AppResHelper.getDimension(R.dimen.channel_pwddialog_width));
            layout.addView(channelEdit);
        }

        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);
        DialogHelper.showCustomViewDialog(dialog, title, layout, AppResHelper.getString(R.string
                        .btn_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values start empty, so a password that was not requested reaches
                        // onConfirm as an empty string.
                        String psw = "", cpsw = "";
                        // An empty required field shows a toast with that field's hint and
                        // returns, leaving the dialog open; the room field is checked first, so
                        // with both empty only the room message appears.
                        if (needsRoomPassword == 1) {
                            psw = ((EditText) layout.findViewWithTag(1)).getText().toString();
                            if (StringUtils.isEmpty(psw)) {
                                UITools.showToast(AppContext.getInstance(),
                                        AppResHelper.getString(R.string.channel_tip_enterpassword_room), 0);
                                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/util/ChooseTipsUtil",
                                        "onClick", "92", v);
                                return;
                            }
                        }
                        if (needsChannelPassword == 1) {
                            cpsw = ((EditText) layout.findViewWithTag(2)).getText().toString();
                            if (StringUtils.isEmpty(cpsw)) {
                                UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R
                                        .string.channel_tip_enterpassword_channel), 0);
                                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/util/ChooseTipsUtil",
                                        "onClick", "92", v);
                                return;
                            }
                        }

                        // The listener is reached only once every requested field is non-empty.
                        listener.onConfirm(psw, cpsw);
                        dialog.dismiss();
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/util/ChooseTipsUtil",
                                "onClick", "92", v);
                    }
                }, AppResHelper.getString(R.string.btn_cancle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancel posts a ProgressDismissEvent for OPEN_LIVE_PROGRESS_DIALOG on the
                        // default EventBus so subscribers can close that progress dialog; confirm
                        // posts no such event.
                        EventBus.getDefault().post(new ProgressDismissEvent(ProgressDismissEvent.OPEN_LIVE_PROGRESS_DIALOG));
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/util/ChooseTipsUtil",
                                "onClick", "119", v);
                    }
                }, false);
        // Not cancelable, so the dialog closes only through its confirm or cancel button.
        dialog.setCancelable(false);
    }

    public static void showFreeMicConfirmDialog(final StartLiveListener listener) {
        long currentTime = System.currentTimeMillis();
        // Calls made less than 1500 ms after the last shown dialog return silently; e.g. with a
        // dialog at t=10000, a call at 11200 is dropped and one at 11600 shows.
        if (currentTime - lastDialogTime < 1500) {// 弹框间隔1.5秒
            return;
        }
        // The time is updated only when a dialog is actually shown, so dropped calls do not extend
        // the window.
        lastDialogTime = currentTime;

        // The message says the room is in free-mic state, that the user will be taken off the mic
        // after 5 minutes, asks whether to go live anyway, and notes an admin can switch to
        // controlled-mic.
        String title = "当前为【放麦】状态，5分钟后将自动下麦，是否继续开播？\n（管理员可修改为控麦状态）";
        String cancle = "取消";
        String confirm = "开播";

        // The confirm callback is a RealNameListener whose onVerify just forwards to
        // listener.onStart.
        DialogHelper.showConfirmDialog(title, cancle, confirm, new RealNameListener() {
            @Override
            public void onVerify() {
                listener.onStart();
            }
        });
    }

    public static void showRealNameAuthDialog() {
        String info = "亲，您还未完成实名认证\n所以不能开播喔";
        String verify = "立即认证";
        String know = "我知道了";
        DialogHelper.showConfirmDialog(info, know, verify, new RealNameListener() {
            @Override
            public void onVerify() {
                RealNameAuthUtil.startZhimaAuthCheck();
            }
        });
    }

    public static void showNonWifiDialog(final ContinueLiveListener listener) {
        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(AppContext.getInstance()
                .currentActivity);
        dialog.centerMessage();
        // The stop button only dismisses; the continue button dismisses and then calls onContinue.
        DialogHelper.showTextDialogWithButtons(dialog, null, "您正在使用非wifi网络  \n开启直播会产生流量消耗", "停止直播",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/util/ChooseTipsUtil",
                                "onClick", "136", v);
                    }
                }, "继续直播", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        listener.onContinue();
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/util/ChooseTipsUtil",
                                "onClick", "141", v);
                    }
                }, false);
    }

    public interface ContinueLiveListener {
        void onContinue();
    }

    /**
     * psw is the room password and cpsw the channel password; either is empty when it was not
     * requested.
     */
    public interface PasswordListener {
        void onConfirm(String psw, String cpsw);
    }

    /**
     * Serves as the confirm callback for both showConfirmDialog calls here, not only the real-name
     * one.
     */
    public interface RealNameListener {
        void onVerify();
    }


    public interface StartLiveListener {
        void onStart();
    }
}
