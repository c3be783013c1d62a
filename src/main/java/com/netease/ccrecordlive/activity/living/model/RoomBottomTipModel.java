/*
 * Describes one tip bubble on the room's bottom bar. Its constants name the bubble entry IDs, and
 * its fields hold the module, bubble ID, orientation, message and showing flag.
 */
package com.netease.ccrecordlive.activity.living.model;

public class RoomBottomTipModel {
    // 房间底部 视频玩法 气泡入口id
    public static final String ROOM_BOTTOM_PLAY_TIP_MORE = "room_bottom_play_tip_more";
    // 房间底部 游戏玩法 气泡入口id
    public static final String ROOM_BOTTOM_PLAY_TIP_PLAYID = "room_bottom_play_tip_%s";
    // 房间底部 游戏玩法 悬浮气泡入口id
    public static final String ROOM_BOTTOM_PLAY_TIP_PLAYID_MORE = "room_bottom_play_tip_%s_more";

    public static final String ROOM_BOTTOM_GIFT_TIP = "room_bottom_git_tip";

    public static final String ROOM_BOTTOM_MINE_TIP = "room_bottom_mine_tip";

    public static final String ROOM_BOTTOM_SHARE_TIP = "room_bottom_share_tip";

    public static final String ROOM_BOTTOM_SETTING_TIP = "room_bottom_setting_tip";

    public int show_time;
    public int close;
    public String module_id;
    public String bubble_id;
    public String orientation;
    public String msg;

    public boolean isShowing;


    /**
     * Starts the string fields as empty strings so the orientation and module checks work before
     * any data arrives; isShowing starts false.
     */
    public RoomBottomTipModel() {
        module_id = "";
        bubble_id = "";
        orientation = "";
        isShowing = false;
    }

    public boolean onlyPortrait() {
        return "vertical".equals(orientation);
    }

    public boolean onlyLandscape() {
        return "horizontal".equals(orientation);
    }

    /**
     * Compares module_id, not bubble_id, with the video-play more entry ID; module_id must not be
     * null here.
     */
    public boolean onlyPlayMore(){
        return module_id.equals(ROOM_BOTTOM_PLAY_TIP_MORE);
    }
}
