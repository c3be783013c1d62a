/*
 * Shows the room from the most recent live history record, or, when there is none, an empty view
 * whose text depends on whether the user holds any live role. onCreate wires the views and both
 * back controls, then calls loadHistory. A result code of 1 from any activity started from here
 * calls loadHistory again to refresh the display.
 */
package com.netease.ccrecordlive.activity.choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.room.view.MyLiveRoomHolder;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;

import greendao.user.LiveHistory;

public class MyLiveRoomActivity extends BaseFragmentActivity {
    private MyLiveRoomHolder roomChooseView;
    private View emptyView;
    private TextView recruitingText;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.layout_my_live_room);
        emptyView = findViewById(R.id.layout_glive_no_permission);
        recruitingText = (TextView) emptyView.findViewById(R.id.text_anchor_recruiting);
        roomChooseView = new MyLiveRoomHolder();
        roomChooseView.init(findViewById(R.id.layout_glive_room_choose));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes whichever activity the app context records as current, which need not
                // be this instance; the second back control below does the same.
                AppContext.getInstance().currentActivity.finish();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/MyLiveRoomActivity",
                        "onClick", "49", v);
            }
        });
        findViewById(R.id.back_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getInstance().currentActivity.finish();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/MyLiveRoomActivity",
                        "onClick", "55", v);
            }
        });
        loadHistory();
    }

    private void loadHistory() {
        // A null record means no room was chosen yet: the room view is hidden and the empty view
        // is shown. Users with live roles see the not-selected text, others the no-permission
        // text.
        LiveHistory loadData = LiveSettingsStore.getLatestHistory();
        if (loadData == null) {
            Log.debug("RealNameInfo", "没有历史选择 loadData is null ", true);
            roomChooseView.hide();
            emptyView.setVisibility(View.VISIBLE);
            if (LiveRoleController.getInstance().hasLiveRoles()) {
                recruitingText.setText(AppResHelper.getString(R.string.text_anchor_no_selected, new Object[0]));
            } else {
                recruitingText.setText(AppResHelper.getString(R.string.text_anchor_no_permission, new Object[0]));
            }
        } else {
            // The room id is turned into a string before binding, together with the record's name
            // and room name.
            roomChooseView.bindRoom(String.valueOf(loadData.getRoomId()), loadData.getName(), loadData.getRoomName());
        }
    }

    public static void start(Context context) {
        // A null context is ignored and nothing is started.
        if (context != null) {
            context.startActivity(new Intent(context, MyLiveRoomActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            loadHistory();
        }
    }
}
