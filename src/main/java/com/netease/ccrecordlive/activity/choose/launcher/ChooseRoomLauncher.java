/*
 * Opens the room selection screen from the activity AppContext currently records, which must be
 * set when launch is called.
 */
package com.netease.ccrecordlive.activity.choose.launcher;

import android.content.Intent;

import com.netease.ccrecordlive.activity.choose.ChooseRoomActivity;
import com.netease.ccrecordlive.application.AppContext;

public class ChooseRoomLauncher implements Launcher {

    @Override
    public void launch() {
        Intent intent =
                new Intent(AppContext.getInstance().currentActivity, ChooseRoomActivity.class);
        AppContext.getInstance().currentActivity.startActivity(intent);
    }
}
