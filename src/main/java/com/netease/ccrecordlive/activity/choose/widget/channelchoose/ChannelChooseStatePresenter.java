/*
 * initViews sets the icon, the button label and the button's click action once. refresh then sets
 * the description text and the button visibility from LiveRoleController.hasLiveRoles. loadData
 * asks the controller for the user's live roles and posts refresh to the main thread on both a
 * reply and a timeout, so the state view is updated whatever the outcome. refresh can also be
 * called directly to redraw from roles already held.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose;

import android.view.View;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.launcher.ChooseRoomLauncher;
import com.netease.ccrecordlive.activity.choose.widget.StateBaseView;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;

/**
 * Fills the state view of the channel-choice landing page: with live roles, "no channel selected"
 * and a button that opens the room list (ChooseRoomLauncher); without, "no permission" and no
 * button. loadData refreshes the roles (TCP 9/5) and then the state.
 */
public class ChannelChooseStatePresenter {

    private final StateBaseView stateView;

    public ChannelChooseStatePresenter(StateBaseView stateView) {
        this.stateView = stateView;
    }

    public void initViews() {
        stateView.getIcon().setImageResource(R.drawable.img_page_load_empty);
        stateView.getBt().setText(R.string.str_channel_choose);
        stateView.getBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChooseRoomLauncher().launch();
            }
        });
    }

    public void loadData() {
        LiveRoleController.getInstance().requestMyLiveRole(new TcpResponseHandler() {
            @Override
            public void onResponse(String respName, short sid, short cid, JsonData jsonData) {
                postRefresh();
            }

            @Override
            public void onTimeout(String respName, short sid, short cid) {
                postRefresh();
            }
        });
    }

    public void refresh() {
        boolean hasRoles = LiveRoleController.getInstance().hasLiveRoles();
        stateView.getDesc().setText(hasRoles ? R.string.text_anchor_no_selected : R.string.text_anchor_no_permission);
        stateView.getBt().setVisibility(hasRoles ? View.VISIBLE : View.GONE);
    }

    /**
     * refresh touches views, so the TCP callbacks reach it through the main-thread handler instead
     * of calling it directly.
     */
    private void postRefresh() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
