/*
 * Shows the chosen room and channel, with buttons to switch either one. bindRoom looks up the live
 * role whose id matches the channel id, or builds one from the given id and name, and stores it as
 * selectedRole. The change-channel button passes that role to the channel chooser. init must run
 * before the other methods, since it finds the views they use.
 */
package com.netease.ccrecordlive.activity.choose.room.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.ChooseChannelActivity;
import com.netease.ccrecordlive.activity.choose.ChooseRoomActivity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.liverole.LiveRoleModel;

public class MyLiveRoomHolder implements View.OnClickListener {


    private TextView channelText;

    private TextView roomIdText;

    private View layout;

    /**
     * Set by bindRoom and sent with the change-channel request. It is null until bindRoom has run.
     */
    private LiveRoleModel selectedRole;

    public void init(View parent) {
        roomIdText = parent.findViewById(R.id.text_selected_room);
        Button changeRoomButton = parent.findViewById(R.id.btn_live_change_room);
        changeRoomButton.setOnClickListener(this);

        channelText = parent.findViewById(R.id.text_selected_channel);
        Button changeChannelButton = parent.findViewById(R.id.btn_live_change_channel);
        changeChannelButton.setOnClickListener(this);

        layout = parent.findViewById(R.id.layout_glive_room_choose);
    }

    public void hide() {
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_live_change_room: {
                // Both buttons open their chooser for a result with request code 0 and the switch
                // flag set. Only the channel chooser also receives the selected role.
                Intent intent = new Intent(AppContext.getInstance().currentActivity, ChooseRoomActivity.class);
                intent.putExtra("KEY_IS_SWITCH_ROOM", true);
                AppContext.getInstance().currentActivity.startActivityForResult(intent, 0);
                break;
            }
            case R.id.btn_live_change_channel: {
                Intent intent = new Intent(AppContext.getInstance().currentActivity, ChooseChannelActivity.class);
                intent.putExtra("KEY_IS_SWITCH_ROOM", true);
                intent.putExtra("KEY_ROOM_DATA", selectedRole);
                AppContext.getInstance().currentActivity.startActivityForResult(intent, 0);
                break;
            }
            default:
        }
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/myliveroom/SwitchHolder", "onClick", "52", v);
    }

    public void bindRoom(String channelId, String roomName, String channelName) {
        selectedRole = null;
        // channelId must parse as an integer; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException, here or below. The first matching role wins.
        if (LiveRoleController.getInstance().hasLiveRoles()) {
            for (LiveRoleModel roleModel : LiveRoleController.getInstance().myLiveRoles) {
                if (roleModel._rid == Integer.valueOf(channelId)) {
                    selectedRole = roleModel;
                    break;
                }
            }
        }

        // selectedRole is cleared on entry. A role kept from an earlier call does not stay when
        // this call finds no match.
        if (selectedRole == null) {
            // The fallback role gets only the id, plus channelName as its room name. Its other
            // fields keep their defaults.
            selectedRole = new LiveRoleModel();
            selectedRole._rid = Integer.valueOf(channelId);
            selectedRole._roomName = channelName;
        }

        // The id goes into the room text and roomName into the channel text.
        roomIdText.setText(channelId);
        channelText.setText(roomName);
        layout.setVisibility(View.VISIBLE);
    }

}
