/*
 * Shows a dialog reporting that the room-manager count has reached its limit, with the limit text
 * passed in as a string. newInstance stores that string in the fragment arguments, onCreateView
 * reads it back before inflating, and initViews puts it on screen and wires both buttons to
 * onClick. The go-assistant button opens a room management web page in a separate web dialog, and
 * either button then closes this one.
 */
package com.netease.ccrecordlive.activity.living.dialog;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cc.common.dialog.JsWebDialogFragment;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.DialogUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.constants.AppConstants;
import com.netease.ccrecordlive.controller.room.LivingRoomHolder;

public class SetRoomManagerFailNum extends DialogFragment implements View.OnClickListener {

    private TextView goAssistantView;

    private String maxRoomManager;

    private TextView roomManagerText;

    private TextView yesView;

    /**
     * Create the dialog through this factory rather than the constructor, because onCreateView
     * reads the text from the arguments bundle set here.
     */
    public static SetRoomManagerFailNum newInstance(String maxRoomManager) {
        SetRoomManagerFailNum setManagerFailDialog = new SetRoomManagerFailNum();
        Bundle bundle = new Bundle();
        bundle.putString("max_room_manager", maxRoomManager);
        setManagerFailDialog.setArguments(bundle);
        return setManagerFailDialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.DialogFragment);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // Kept in a field so that initViews, which runs after the view is created, can show it.
        maxRoomManager = bundle.getString("max_room_manager");
        return inflater.inflate(R.layout.fragment_set_manager_fail,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        roomManagerText = view.findViewById(R.id.room_manager_txt);
        roomManagerText.setText(maxRoomManager);
        goAssistantView= view.findViewById(R.id.go_assistant);
        yesView = view.findViewById(R.id.yes);
        goAssistantView.setOnClickListener(this);
        yesView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/dialog/SetRoomManagerFailNum", "onClick", "69", v);
        switch (v.getId()) {
            case R.id.go_assistant:
                String sectionUrl = AppConstants.ROOM_MANAGE_URL;
                // Room id and channel id are appended only when room info exists and both ids are
                // nonzero. With roomId 123 and cid 45 the suffix is
                // "?room_id=123&subcid=45&room_manage_tab=2"; otherwise the base URL is used
                // unchanged.
                if (LivingRoomHolder.roomInfo != null && LivingRoomHolder.roomInfo.roomId != 0 && LivingRoomHolder.roomInfo.cid != 0) {
                    sectionUrl += String.format("?room_id=%s&subcid=%s&room_manage_tab=2", LivingRoomHolder.roomInfo.roomId, LivingRoomHolder.roomInfo.cid);
                }
                JsWebDialogFragment livingWebViewDialogFragment = JsWebDialogFragment.newInstance(sectionUrl);
                DialogUtil.showFragmentDialog(getActivity(), getActivity().getSupportFragmentManager(), livingWebViewDialogFragment);
            // The case above has no break, so it falls through to here and, like the yes button,
            // reaches dismiss. Any other view returns early and leaves the dialog open.
            case R.id.yes:
                break;
            default:
                return;
        }
        dismiss();
    }

}
