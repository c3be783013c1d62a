/*
 * Fills the version TextView under a given root view with the app name and the current version
 * name, joined by a full-width colon.
 */
package com.netease.ccrecordlive.activity.ucenter.controller;

import android.view.View;
import android.widget.TextView;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class AppVersionBinder {

    public void bindVersion(View root) {
        TextView tvVersion = root.findViewById(R.id.app_version);
        // For example, an app name "A" and a version name "2.0" give "A：2.0".
        String text = String.format("%s：%s", AppResHelper.getString(R.string.app_name), DeviceUtils.getVersionName(AppContext.getInstance()));
        tvVersion.setText(text);
    }
}
