/*
 * Shows a chat user's avatar and nickname from the MessageModel passed to newInstance, and lets
 * the room anchor set or cancel that user as a room manager and ban or unban their chat.
 * onViewCreated binds the views, wires the clicks, fills the labels from RoomManager and
 * ChatBanController state, and fetches avatar data over TCP only when the model has no pUrl.
 * onClick picks between each pair of actions by comparing the label's current text with the string
 * resources, so the labels set in refreshViews decide what a click does. The dialog registers as
 * the ChatBanController listener for its lifetime.
 */
package com.netease.ccrecordlive.activity.living.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.CircleImageView;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.message.ChatBanController;
import com.netease.ccrecordlive.controller.message.RoomManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

/**
 * @desc: 用户信息对话框
 */
public class UserInfoDialog extends DialogFragment implements View.OnClickListener,ChatBanController.ChatBanListener {

    private CircleImageView avatarView;
    private TextView nickText;
    private TextView setHomeManagerText;
    private TextView gagText;
    private View settingLayout;
    private MessageModel userModel;

    public static UserInfoDialog newInstance(MessageModel userModel) {
        UserInfoDialog dialog = new UserInfoDialog();
        Bundle args = new Bundle();
        args.putSerializable("KEY_USER_INFO", userModel);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and cleared in onDestroy, so the ban listener's lifetime matches
        // this dialog.
        ChatBanController.getInstance().setBanListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatBanController.getInstance().setBanListener(null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.DialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // The model is deserialized from the arguments set by newInstance.
        userModel = (MessageModel) getArguments().get("KEY_USER_INFO");
        return inflater.inflate(R.layout.fragment_user_info, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindClickListeners();
        refreshViews();
        loadAnchorInfo();
    }

    private void loadAnchorInfo() {
        if (userModel == null) {
            return;
        }
        // When the model already carries pUrl, refreshViews has loaded the avatar from it and no
        // fetch is needed.
        if (!StringUtils.isBlank(userModel.pUrl)) {
            return;
        }
        UInfoController.getInstance().fetchAnchorInviteLiveInfo(
                userModel.uid,
                new TcpResponseHandler() {
                    @Override
                    public void onResponse(String cid, short type, short code, JsonData resp) {
                        // Only a response with this type and code is used; any other response is
                        // ignored.
                        if (type == 0x1800 && code == 0xd) {

                            Log.info("TAG_DEBUG_BAN_CHAT","fetchAnchorInviteLiveInfo res : " +resp.toString(),false);
                            // A response that arrives after the dialog has detached is dropped.
                            if (isDetached() || isDetached()) {
                                return;
                            }
                            // The fetched values are written into the shared model, and loadAvatar
                            // touches views, so it is posted to the main thread.
                            userModel.pType = resp.mJsonData.optInt("ptype");
                            userModel.pUrl = resp.mJsonData.optString("purl");
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadAvatar();
                                }
                            });

                        }
                    }

                    @Override
                    public void onTimeout(String cid, short type, short code) {
                        super.onTimeout(cid, type, code);
                        Log.info("TAG_DEBUG_BAN_CHAT","fetchAnchorInviteLiveInfo info onTimeout err~",false);
                    }
                });
    }

    private void loadAvatar() {
        // With no pUrl the loader's default image is shown.
        if (StringUtils.isEmpty(userModel.pUrl)) {
            BitmapLoader.displayWithDefaults(
                    "",
                    avatarView
            );
        } else {
            // Otherwise the image is loaded from the portrait base URL using pUrl and pType.
            BitmapLoader.displayImage(
                    AppContext.getInstance(),
                    avatarView,
                    ServerUrls.portraitUrl,
                    userModel.pUrl,
                    userModel.pType
            );
        }
    }

    private void refreshViews() {
        loadAvatar();
        if (StringUtils.isNotEmpty(userModel.nickName)) {
            nickText.setText(userModel.nickName);
        }

        // Without a uid the manager and ban labels keep the text they had in the layout.
        if (StringUtils.isEmpty(userModel.uid)) {
            return;
        }

        String myUid = UserSettings.getLoginUid();
        // The settings are hidden when the viewer opened their own profile or is not the room's
        // anchor.
        if (myUid.equals(userModel.uid) || !RoomManager.getInstance().isAnchor(Integer.valueOf(myUid).intValue())) {
            settingLayout.setVisibility(View.GONE);
        }

        // A uid that cannot be parsed becomes -1 before the ban check.
        if (ChatBanController.getInstance().isBanned(StringUtils.toIntOrDefault(userModel.uid, -1))) {
            gagText.setText(AppResHelper.getString(R.string.tips_un_ban_chat));
        } else {
            gagText.setText(AppResHelper.getString(R.string.tips_ban_chat));
        }
        // The label shows the action to take, and onClick reads it back to choose between set and
        // cancel.
        if (RoomManager.getInstance().isManager(userModel.uid)) {
            setHomeManagerText.setText(AppResHelper.getString(R.string.tips_cancel_room_manager));
        } else {
            setHomeManagerText.setText(AppResHelper.getString(R.string.tips_set_room_manager));
        }
    }

    private void bindViews(View rootView) {
        avatarView = rootView.findViewById(R.id.user_avatar);
        nickText = rootView.findViewById(R.id.user_nick);
        setHomeManagerText = rootView.findViewById(R.id.tv_set_home_manager);
        gagText = rootView.findViewById(R.id.tv_gag);
        settingLayout = rootView.findViewById(R.id.layout_setting);
    }

    private void bindClickListeners() {
        setHomeManagerText.setOnClickListener(this);
        gagText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (userModel == null) {
            // 不要移除
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/dialog/UserInfoDialog", "onClick", "186", v);
            return;
        }
        // An unparsable uid becomes -1 and, like any negative value, closes the dialog without
        // acting.
        int uid = StringUtils.toIntOrDefault(userModel.uid, -1);
        if (uid < 0) {
            Log.e(this.getClass().getSimpleName(), "uid err..not show..", true);
            dismiss();
            // 不要移除
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/dialog/UserInfoDialog", "onClick", "186", v);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_set_home_manager: {
                // Only text equal to the "set manager" string sets a manager; any other text
                // cancels.
                String txt = setHomeManagerText.getText().toString();
                if (
                        txt.equals(AppResHelper.getString(R.string.tips_set_room_manager))
                ) {
                    RoomManager.getInstance().setRoomManager(uid);
                } else {
                    RoomManager.getInstance().cancelRoomManager(uid);
                }
                dismiss();
            }
            break;
            case R.id.tv_gag: {
                String text = gagText.getText().toString();
                if (
                        AppResHelper.getString(R.string.tips_ban_chat).equals(text)
                ) {
                    // Banning goes through BanTimeDialog on the current activity to choose a
                    // duration, while unbanning calls removeBan at once.
                    LivingRoomActivity mainActivity = (LivingRoomActivity) AppContext.getInstance().currentActivity;
                    if (mainActivity != null) {
                        FragmentDialogUtils.showDialog(mainActivity.getSupportFragmentManager(),BanTimeDialog.newInstance(userModel.uid));
                    }
                } else {
                    ChatBanController.getInstance().removeBan(userModel.uid,userModel.nickName);
                }
                // The dialog closes after either choice whether or not a ban dialog could be
                // shown.
                dismiss();
            }
            break;
            default:
                break;
        }

        // 不要移除
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/dialog/UserInfoDialog", "onClick", "186", v);
    }

    @Override
    public void onChatBanned(boolean success) {

    }

    @Override
    public void onChatUnbanned(boolean success) {

    }
}
