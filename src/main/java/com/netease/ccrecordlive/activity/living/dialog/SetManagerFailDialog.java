/*
 * Tells the anchor that setting a room manager failed, showing the text passed to newInstance
 * unchanged. The assistant button opens the anchor assistant web page in a JsWebDialogFragment and
 * adds room and channel query parameters when the last chosen channel is known; both buttons then
 * dismiss the dialog.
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

import com.netease.cc.common.dialog.JsWebDialogFragment;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.DialogUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.constants.ServerUrls;

public class SetManagerFailDialog extends DialogFragment implements View.OnClickListener {

    private TextView messageText;
    private TextView goAssistantButton;
    private TextView yesButton;
    /**
     * Read from the arguments in onCreateView, which runs before onViewCreated puts it into
     * messageText.
     */
    private String maxRoomManager;

    public static SetManagerFailDialog newInstance(String maxRoomManager) {
        SetManagerFailDialog dialog = new SetManagerFailDialog();
        Bundle args = new Bundle();
        args.putString("max_room_manager", maxRoomManager);
        dialog.setArguments(args);
        return dialog;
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
        maxRoomManager = getArguments().getString("max_room_manager");
        return inflater.inflate(R.layout.fragment_set_manager_fail, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View rootView) {
        messageText = rootView.findViewById(R.id.room_manager_txt);
        messageText.setText(maxRoomManager);
        goAssistantButton = rootView.findViewById(R.id.go_assistant);
        yesButton = rootView.findViewById(R.id.yes);
        goAssistantButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_assistant: {
                String url = ServerUrls.anchorAssistantGameUrl;
                // Parameters are appended only when channelHistory exists and both ids are
                // nonzero; roomId 123 and cid 456 give the suffix
                // "?room_id=123&subcid=456&room_manage_tab=2". Otherwise the bare assistant URL is
                // opened.
                if (ChooseSessionHolder.getInstance().channelHistory != null && ChooseSessionHolder.getInstance().channelHistory.roomId != 0 && ChooseSessionHolder.getInstance().channelHistory.cid != 0) {
                    url += String.format("?room_id=%s&subcid=%s&room_manage_tab=2", ChooseSessionHolder.getInstance().channelHistory.roomId, ChooseSessionHolder.getInstance().channelHistory.cid);
                }
                // The web dialog is shown on the hosting activity before this dialog dismisses
                // itself.
                DialogUtil.showFragmentDialog(getActivity(), getActivity().getSupportFragmentManager(), JsWebDialogFragment.newInstance(url));
                this.dismiss();
            }
            break;

            case R.id.yes: {
                this.dismiss();
            }
            break;
            default:
                break;
        }

        // 不要移除
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/dialog/SetRoomManagerFailNum", "onClick", "70", v);
    }

}
