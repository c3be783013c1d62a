/*
 * Opens a dialog with the permission-check layout and hands its root view to three helper objects,
 * one each for storage, camera and microphone. The public helper fields are null until
 * onViewCreated runs, so outside code must wait for the view to be created before using them.
 */
package com.netease.ccrecordlive.activity.choose.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.permission.view.PermissionStorageView;
import com.netease.ccrecordlive.activity.choose.permission.view.PermissionCameraView;
import com.netease.ccrecordlive.activity.choose.permission.view.PermissionMicView;

/**
 * 检测权限的Dialog
 */

public class LocalPermissionCheckDialog extends DialogFragment {
    public PermissionStorageView storageCheck;   // 存储卡
    public PermissionCameraView cameraCheck;   // 摄像头
    public PermissionMicView micCheck;        // 麦克风

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_permission_check, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three helpers receive the same root view, and each presumably finds its own child
        // views inside it.
        storageCheck =  new PermissionStorageView(view);
        cameraCheck = new PermissionCameraView(view);
        micCheck = new PermissionMicView(view);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a transparent dialog style, and a tap outside the dialog closes it.
        Dialog dialog = new Dialog(getContext(), R.style.dialog_tran);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

}
