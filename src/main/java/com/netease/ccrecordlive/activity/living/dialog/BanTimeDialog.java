/*
 * Asks for a chat-ban duration for the user whose uid was passed to newInstance. Confirming calls
 * ChatBanController.banChat with 3600 if the one-hour option is checked and 86400 otherwise, then
 * dismisses; cancelling only dismisses.
 */
package com.netease.ccrecordlive.activity.living.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.message.ChatBanController;

public class BanTimeDialog extends DialogFragment implements View.OnClickListener {

    private RadioButton oneHourButton;

    private TextView yesButton;

    private TextView noButton;

    /**
     * Filled from the arguments in onCreateView, before any click can read it.
     */
    private String userUid = "";

    public static BanTimeDialog newInstance(String uid) {
        BanTimeDialog dialog = new BanTimeDialog();
        Bundle args = new Bundle();
        args.putString("key_user_uid", uid);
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
        // Relies on the arguments set by newInstance; a dialog built any other way has no
        // arguments to read.
        userUid = (String) getArguments().get("key_user_uid");
        return inflater.inflate(R.layout.fragment_ban_time, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are wired only after the view exists, so clicks cannot arrive before userUid
        // is read.
        bindViews(view);
    }

    private void bindViews(View rootView) {
        oneHourButton = rootView.findViewById(R.id.one_hour);
        yesButton = rootView.findViewById(R.id.yes);
        yesButton.setOnClickListener(this);
        noButton = rootView.findViewById(R.id.no);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 86400 is one day in seconds and is the default; only a checked one-hour option changes
        // it to 3600.
        long time = 86400;
        switch (v.getId()) {
            case R.id.yes: {
                if (oneHourButton.isChecked()) {
                    time = 3600;
                }
                ChatBanController.getInstance().banChat(userUid, time);
                this.dismiss();
            }
            break;

            case R.id.no: {
                this.dismiss();
            }
            break;
            default:
                break;
        }

        // 不要移除
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/dialog/BanTimeDialog", "onClick", "68", v);
    }

}
