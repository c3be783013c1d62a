/*
 * Wires the start-live button and the idea link to a listener. A start click is ignored while
 * liveActive is set. Otherwise it reports a click event and calls onStartLive at once when overlay
 * permission is already held. Without that permission it first asks for it, and calls onStartLive
 * whether the request returns a result or is cancelled. setLiveActive sets both the blocking flag
 * and the button's selected state.
 */
package com.netease.ccrecordlive.activity.choose.room.holder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.permission.PermissionActivity;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class StartLiveHolder {

    public interface StartLiveListener {
        void onStartLive();

        void onIdeaClick(Context context);
    }

    /**
     * When true, start clicks are only logged and then return.
     */
    private boolean liveActive = false;

    private Button startButton;

    private StartLiveListener listener;

    public StartLiveHolder(View paremt, StartLiveListener listener) {

        this.listener = listener;

        startButton = paremt.findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveActive) {
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/StartLiveAndIdeaHolder", "onClick", "35", v);
                    return;
                }

                ClickEventReporter.reportInfo("clk_mob_12_2", null);
                // Both callbacks below call onStartLive, so starting goes ahead whatever the
                // permission result is, or when the request is closed. Only the log line differs.
                if (PermissionChecker.hasOverlayPermission(AppContext.getInstance())) {
                    listener.onStartLive();
                } else {
                    PermissionActivity.ResultCallback resultCallback = new PermissionActivity.ResultCallback() {
                        @Override
                        public void onResult(Boolean hasPermission) {
                            Log.info("TAG_LIVE_SETTING", "request float window permission >>> result:" + hasPermission, false);
                            listener.onStartLive();
                        }
                    };

                    PermissionActivity.FinishCallback finishCallback = new PermissionActivity.FinishCallback() {
                        @Override
                        public void onFinish() {
                            Log.info("TAG_LIVE_SETTING", "request float window permission >>> cancel!!!", false);
                            listener.onStartLive();
                        }
                    };

                    String tip = AppResHelper.getString(R.string.tip_live_req_win_permission);
                    String pos = AppResHelper.getString(R.string.text_i_known);
                    // The request uses the clicked view's context and shows the tip and button
                    // texts taken from resources.
                    PermissionChecker.requestOverlayPermission(v.getContext(), tip, pos, resultCallback, finishCallback);
                }

                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/StartLiveAndIdeaHolder", "onClick", "35", v);
            }
        });

        TextView ideaText = paremt.findViewById(R.id.idea);
        ideaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIdeaClick(v.getContext());
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/StartLiveAndIdeaHolder", "onClick", "69", v);
            }
        });
    }

    public void setStartText(String text) {
        startButton.setText(text);
    }

    /**
     * Passing true clears liveActive and the selected state, so clicks go through. Passing false
     * selects the button and sets liveActive, which blocks clicks.
     */
    public void setLiveActive(boolean active) {
        if (active) {
            startButton.setSelected(false);
            liveActive = false;
        } else {
            startButton.setSelected(true);
            liveActive = true;
        }
    }
}
