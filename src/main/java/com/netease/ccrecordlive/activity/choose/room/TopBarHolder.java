/*
 * Wraps the top bar found under a parent view: the avatar is set from user info, and a flag is
 * passed on to the bar's red-point visibility.
 */
package com.netease.ccrecordlive.activity.choose.room;

import android.view.View;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.TopBarChannelChoose;
import com.netease.ccrecordlive.controller.uinfo.UserDetailInfo;

public class TopBarHolder {
    private TopBarChannelChoose topBar;

    public TopBarHolder(View parent) {
        topBar = parent.findViewById(R.id.top_bar);
    }

    /**
     * Returns after logging when either the bar was not found or info is null, so the avatar is
     * set only when both are present.
     */
    public void updateAvatar(UserDetailInfo info) {

        if (topBar == null) {
            Log.e("TAG_CHOOSE_CHANNEL", "updateAvatar > _topBarChannelChoose is null", true);
            return;
        }

        if (info == null) {
            Log.e("TAG_CHOOSE_CHANNEL", "updateAvatar > userDetailInfo is null", true);
            return;
        }
        topBar.setAvatar(info.pUrl);
    }

    public void setChannelChooseEnabled(boolean enabled) {
        topBar.setHeartRedPointVisible(enabled);
    }
}
