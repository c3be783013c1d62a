/*
 * Shows a full-screen translucent summary when a live session ends, with the duration and a viewer
 * message read from the RedPointManager singleton. The view fills both texts as soon as it is
 * created, then refills them each time the manager notifies its listener. The listener is added in
 * onCreateView and removed in onDestroy. The back button and system back finish the host activity,
 * and the game-role button first starts BindingGamesActivity and then finishes.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.BindingGamesActivity;
import com.netease.ccrecordlive.controller.chat.RedPointManager;
import com.netease.cc.utils.ui.DialogUtils;

import java.util.Locale;

public class LiveEndDialogFragment extends DialogFragment {
    private TextView timeText;
    private TextView uvText;

    /**
     * Redraws both texts on every change notification from the manager.
     */
    private RedPointManager.RedPointListener statListener = new RedPointManager.RedPointListener() {
        @Override
        public void onRedPointChanged() {
            updateDuration();
            updateViewerCount();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_living_room_end, container);
        view.findViewById(R.id.btn_game_role).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_back).setOnClickListener(clickListener);
        timeText = view.findViewById(R.id.time);
        uvText = view.findViewById(R.id.tv_uv);
        // Registered before the first manual update, so both texts show current values at once and
        // still follow later changes.
        RedPointManager.getInstance().addListener(statListener);
        updateDuration();
        updateViewerCount();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogUtils.setupDialogFragment(this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RedPointManager.getInstance().removeListener(statListener);
    }

    private void updateViewerCount() {
        // When getCancelled is true a fixed message is shown. Otherwise the message embeds the
        // value of getRetryCount.
        if (RedPointManager.getInstance().getCancelled()) {
            uvText.setText("累计观看人数达标");
        } else {
            uvText.setText("累计" + RedPointManager.getInstance().getRetryCount() + "人观看,数据不计入后台");
        }
    }

    private void updateDuration() {
        // getCount is treated as seconds: 0 hides the line, and any other value is formatted as
        // hh:mm:ss.
        if (RedPointManager.getInstance().getCount() == 0) {
            timeText.setVisibility(View.GONE);
        } else {
            String time = formatDuration(RedPointManager.getInstance().getCount());
            timeText.setVisibility(View.VISIBLE);
            // The text is the string resource prefix, then the formatted time, then a comma.
            String str = AppResHelper.getString(R.string.str_time_end) + time + ",";
            timeText.setText(str);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back on this dialog finishes the activity without binding, instead of only dismissing
        // the dialog.
        return new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                exitRoom(false);
            }
        };

    }

    /**
     * With bindGames set, BindingGamesActivity starts before the host finishes. The finish is
     * skipped when there is no activity or it is already finishing or destroyed.
     */
    private void exitRoom(boolean bindGames) {
        if(bindGames){
            BindingGamesActivity.start(getActivity());
        }
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            getActivity().finish();
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    exitRoom(false);
                    break;
                case R.id.btn_game_role:
                    exitRoom(true);
                    break;
                default:
                    break;

            }
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/LiveEndDialogFragment", "onClick", "118",
                    v);
        }
    };

    /**
     * Splits a count of seconds into zero-padded fields. For example, 3725 gives 1 h, 2 min and 5
     * s, shown as "01:02:05". Hours are not wrapped, so 90000 gives "25:00:00".
     */
    private String formatDuration(int duration) {
        int hour = duration / (60 * 60);
        int minute = (duration / 60) % 60;
        int second = duration % 60;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }
}
