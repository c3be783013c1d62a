/*
 * Channel-choice screen that sets up its state view through ChannelChooseStatePresenter and keeps
 * the top bar avatar in step with the current user's details. It registers with the event bus in
 * onCreate and unregisters in onDestroy. Each UserDetailWrapper event is delivered on the main
 * thread and refreshes the avatar from UInfoController. Every onResume schedules a playback tip
 * one second later on a main-looper handler, and all of its pending callbacks are removed on
 * destroy.
 */
package com.netease.ccrecordlive.activity.choose;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.EventBusHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.widget.StateBaseView;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.ChannelChooseStatePresenter;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.TopBarChannelChoose;
import com.netease.ccrecordlive.activity.main.ExitAppOnDoubleClickActivity;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.controller.uinfo.UserDetailWrapper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseActivity extends ExitAppOnDoubleClickActivity {

    private StateBaseView stateView;
    private TopBarChannelChoose topBar;
    /**
     * Main-looper handler used only for the delayed playback tip, so onDestroy can cancel that tip
     * in one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
        setContentView(R.layout.activity_choose);

        stateView = findViewById(R.id.state_view);
        ChannelChooseStatePresenter presenter = new ChannelChooseStatePresenter(stateView);
        presenter.initViews();
        presenter.loadData();
        presenter.refresh();

        topBar = findViewById(R.id.top_bar);
        // topBar must be assigned before this call; otherwise updateAvatar logs an error and
        // returns.
        updateAvatar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts a new tip, so two resumes within one second queue two tips.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topBar.showPlaybackTip();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Drops any tip still pending, so it does not run against a destroyed activity's top bar.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailWrapper event) {
        // The event's detail is only checked for null; the avatar URL itself is read from
        // UInfoController, not from the event.
        if (event.detail == null) {
            Log.e("TAG_CHOOSE_CHANNEL", "onEvent(MyUserInfoEvent event) > event.userDetailInfo is null", true);
            return;
        }
        updateAvatar();
    }

    private void updateAvatar() {
        if (topBar == null) {
            Log.e("TAG_CHOOSE_CHANNEL", "updateAvatar > _topBarChannelChoose is null", true);
            return;
        }
        // If either the top bar or the user details are missing, it logs and returns, leaving the
        // avatar unchanged.
        if (UInfoController.getInstance().userDetailInfo == null) {
            Log.e("TAG_CHOOSE_CHANNEL", "updateAvatar > userDetailInfo is null", true);
            return;
        }
        topBar.setAvatar(UInfoController.getInstance().userDetailInfo.pUrl);
    }
}
