/*
 * Base for every live-room controller run by LiveControllerManager. It adds view-ready and
 * room-hidden hooks, which are empty by default, and getUserName returns the uid field of the
 * UInfoController singleton.
 */
package com.netease.ccrecordlive.activity.living.controller;

import android.os.Bundle;
import android.view.View;

import com.netease.ccrecordlive.activity.living.controller.base.BaseController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

public class BaseLiveController extends BaseController<LiveControllerManager> {

    public void onViewReady(View contentView, Bundle savedInstanceState) {

    }

    public String getUserName() {
        return UInfoController.getInstance().uid;
    }

    public void onRoomHidden() {

    }

}
