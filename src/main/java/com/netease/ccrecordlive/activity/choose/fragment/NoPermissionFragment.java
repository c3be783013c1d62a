/*
 * Shows a screen with a top bar whose avatar follows the current user's detail info, and attaches
 * a channel presenter with this fragment as its view. The avatar is set once when the view is
 * created and again on each user-info event. Event delivery is bounded by registering in
 * onViewCreated and unregistering in onDestroyView.
 */
package com.netease.ccrecordlive.activity.choose.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.EventBusHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.presenter.ChannelPresenter;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.TopBarChannelChoose;
import com.netease.ccrecordlive.controller.uinfo.UserInfoController;
import com.netease.ccrecordlive.controller.uinfo.UserInfoEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoPermissionFragment extends Fragment implements ChannelPresenter.ChannelView {
    private TopBarChannelChoose topBar;
    private ChannelPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_no_permission, container, false);
    }

    /**
     * Delivered on the main thread, so the view can be touched here. An event without detail info
     * is logged and ignored. Otherwise the avatar is read from the controller singleton, not from
     * the event itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoEvent event) {
        if (event.userDetailInfo == null) {
            Log.e("TAG_CHOOSE_CHANNEL", "onEvent(MyUserInfoEvent event) > event.userDetailInfo is null", true);
            return;
        }
        updateAvatar();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 注册EventBus
        EventBusHelper.register(this);

        topBar = (TopBarChannelChoose) view.findViewById(R.id.top_bar);
        // 顶部更新头像
        updateAvatar();
        presenter = new ChannelPresenter();
        presenter.attach(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    private void updateAvatar() {
        // topBar is null before onViewCreated assigns it. Both null cases are logged and then
        // skipped rather than thrown.
        if (topBar == null) {
            Log.e("TAG_CHOOSE_CHANNEL", "updateAvatar > _topBarChannelChoose is null", true);
            return;
        }

        if (UserInfoController.getInstance().userDetailInfo == null) {
            Log.e("TAG_CHOOSE_CHANNEL", "updateAvatar > userDetailInfo is null", true);
            return;
        }
        topBar.setAvatar(UserInfoController.getInstance().userDetailInfo.pUrl);
    }
}
