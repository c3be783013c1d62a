/*
 * Describes one room; Gson maps "name" to chname. The string flag is read as an int, and the int
 * type tells whether the room is mobile.
 */
package com.netease.ccrecordlive.activity.choose.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

public class RoomItem extends JsonModel {

    public int roomid;
    public int channelid;
    @SerializedName("name")
    public String chname;
    public int visitor;
    /**
     * 直播的类型
     */
    public int type;
    /**
     * 主播ccid
     */
    public String ccid;
    public String flagurl;
    /**
     * Starts as "-1", so getFlag returns -1 when no value has been set.
     */
    private String flag = "-1";
    public String uid;

    public String m_cover;
    public String name_highlight;

    /**
     * An empty flag gives -1, and otherwise the text is parsed, so "2" gives 2. A non-numeric flag
     * makes Integer.valueOf throw NumberFormatException.
     */
    public int getFlag() {
        if (TextUtils.isEmpty(flag)) {
            return -1;
        }

        return Integer.valueOf(flag);
    }

    /**
     * 是否移动直播
     */
    public boolean isMobile() {
        // Only type 3 counts as mobile.
        return type == 3;
    }


    /**
     * Sets only the room, channel, visitor and name, and leaves the other fields at their
     * defaults.
     */
    public RoomItem(int roomid, int channelid, int visitor, String chname) {
        this.roomid = roomid;
        this.channelid = channelid;
        this.visitor = visitor;
        this.chname = chname;
    }
}
