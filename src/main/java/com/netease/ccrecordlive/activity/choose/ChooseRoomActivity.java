/*
 * Lists the live roles the user holds and opens ChooseChannelActivity for the picked one. If
 * LiveRoleController already has roles, the list is filled at once. Otherwise it requests them
 * through a TcpResponseHandler and fills the list on the view's thread once a response brings
 * roles. The switch-room flag from the launching intent is passed on to the channel screen. A
 * result code of 1 coming back is forwarded to this screen's caller before finishing.
 */
package com.netease.ccrecordlive.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.TopBarBackAndTitle;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.adapter.ChooseRoomListAdapter;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.liverole.LiveRoleModel;

public class ChooseRoomActivity extends BaseFragmentActivity {
    /**
     * Read from the launching intent and forwarded unchanged to ChooseChannelActivity.
     */
    private boolean isSwitchRoom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_room);
        Intent intent = getIntent();
        if (intent != null) {
            isSwitchRoom = intent.getBooleanExtra("KEY_IS_SWITCH_ROOM", false);
        }
        final ListView listView = (ListView) findViewById(R.id.lv_data);
        TopBarBackAndTitle topBarBackAndTitle = (TopBarBackAndTitle) findViewById(R.id.top_bar);
        topBarBackAndTitle.setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/ChooseRoomActivity", "onClick", "46", v);
            }
        });

        if (LiveRoleController.getInstance().hasLiveRoles()) {
            showRooms(listView);
        } else {
            LiveRoleController.getInstance().requestMyLiveRole(new TcpResponseHandler() {
                @Override
                public void onResponse(String event, short result, short seqno, JsonData json) {
                    // The response's event, result and JSON arguments are not read; if there are
                    // still no roles, the list stays empty.
                    if (LiveRoleController.getInstance().hasLiveRoles()) {
                        // Posting to the ListView runs showRooms on the UI thread that owns the
                        // list.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                showRooms(listView);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds the adapter over LiveRoleController's myLiveRoles; clicks on a null role are ignored.
     */
    private void showRooms(ListView listView) {
        ChooseRoomListAdapter roomListAdapter = new ChooseRoomListAdapter(
                LiveRoleController.getInstance().myLiveRoles,
                R.layout.item_choose_room,
                new ChooseRoomListAdapter.LiveRoleClickListener() {
                    @Override
                    public void onRoleClick(LiveRoleModel role) {
                        if (role == null) {
                            return;
                        }
                        Intent intent = new Intent(AppContext.getInstance().currentActivity, ChooseChannelActivity.class);
                        // The role travels as KEY_ROOM_DATA, which ChooseChannelActivity's
                        // presenter reads through loadRoleData.
                        intent.putExtra("KEY_ROOM_DATA", role);
                        intent.putExtra("KEY_IS_SWITCH_ROOM", isSwitchRoom);
                        // Started for result from AppContext's current activity with request code
                        // 0, so onActivityResult here runs only when that current activity is this
                        // screen.
                        AppContext.getInstance().currentActivity.startActivityForResult(intent, 0);
                    }
                });
        listView.setAdapter(roomListAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any result of 1 closes this screen and passes 1 back
        // to its caller.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }
}
