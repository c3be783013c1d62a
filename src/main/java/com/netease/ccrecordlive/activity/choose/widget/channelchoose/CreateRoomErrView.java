/*
 * Error panel inflated from layout_create_room_err with two actions: the retry button calls the
 * OnRetryListener, and the step-two text opens SignUpUnionActivity. Both taps are also logged
 * through BehaviorLog.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose;

import com.netease.ccrecordlive.activity.ucenter.SignUpUnionActivity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.widget.ClickSpanTextView;
import com.netease.ccrecordlive.application.AppContext;

public class CreateRoomErrView extends LinearLayout {

    public TextView retryButton;
    private ClickSpanTextView stepTwoView;

    /**
     * The retry click calls this directly, so it must be assigned, here or through setListener,
     * before the button is tapped.
     */
    public OnRetryListener listener;



    public void setListener(OnRetryListener listener) {
        this.listener = listener;
    }

    public CreateRoomErrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.layout_create_room_err,this);

        retryButton = (TextView) view.findViewById(R.id.btn_retry_create);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/widget/channelchoose/CreateRoomErrView",
                        "onClick", "47", v);
            }
        });

        stepTwoView = (ClickSpanTextView) view.findViewById(R.id.tv_step_two);
        // This click listener covers the whole text view, not only a span.
        stepTwoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from AppContext's current activity rather than this
                // view's context, so that activity must be set when the text is tapped.
                Intent intent = new Intent(AppContext.getInstance().currentActivity, SignUpUnionActivity.class);
                AppContext.getInstance().currentActivity.startActivity(intent);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/widget/channelchoose/CreateRoomErrView",
                        "onClick", "54", v);
            }
        });
    }


    public interface OnRetryListener {
        void onRetry();
    }

}
