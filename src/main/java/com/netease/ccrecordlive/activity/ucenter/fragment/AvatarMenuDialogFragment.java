/*
 * Shows a full-width menu pinned to the bottom of the screen for changing the avatar, with
 * capture, album and cancel buttons. onCreateDialog builds and shapes the window, onCreateView
 * inflates the layout, and onViewCreated sends all three buttons to this fragment's onClick.
 * onClick turns the choice into an event on the default EventBus and then closes the dialog. The
 * fragment keeps no state of its own.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.event.UCenterEvent;
import com.netease.ccrecordlive.activity.ucenter.event.UCenterEventType;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置个人信息-修改头像，拍照上传、从相册选取
 */
public class AvatarMenuDialogFragment extends DialogFragment implements View.OnClickListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built directly with a themed style, and the window settings below apply to
        // this instance.
        Dialog dialog = new Dialog(getContext(), R.style.ActPortraitBgDimDialog);
        dialog.setCanceledOnTouchOutside(true);
        // The gravity and size are set only when a window exists.
        if (dialog.getWindow() != null) {
            // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the menu a
            // full-width sheet at the screen's bottom, only as tall as its buttons.
            dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.layout_avatar_menu_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClicks(view);
    }

    /**
     * Every button shares this fragment as its listener, so onClick tells them apart by view id.
     */
    private void bindClicks(View view) {
        view.findViewById(R.id.btn_capture).setOnClickListener(this);
        view.findViewById(R.id.btn_album).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Capture and album are posted as UCenterEvent on the default EventBus, so a subscriber
     * elsewhere does the actual work. Cancel posts nothing. Every button dismisses the dialog.
     */
    @Override
    public void onClick(View view) {
        // The click is logged with this class path and a fixed tag before it is handled.
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/fragment/AvatarMenuDialogFragment", "onClick", "58",
                view);
        switch (view.getId()) {
            case R.id.btn_capture:
                EventBus.getDefault().post(new UCenterEvent(UCenterEventType.AVATAR_CHANGE_ON_CAPTURE));
                break;
            case R.id.btn_album:
                EventBus.getDefault().post(new UCenterEvent(UCenterEventType.AVATAR_CHANGE_ON_ALBUM));
                break;
        }
        dismiss();
    }

}
