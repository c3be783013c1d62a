/*
 * Stores one Serializable channel history record with a root cid, cid and room.
 */
package com.netease.ccrecordlive.activity.choose.model;

import java.io.Serializable;

public class ChannelHistoryModel implements Serializable {

    public int rootCid;
    public int cid;
    /**
     * The names start as empty strings rather than null.
     */
    public String channelName = "";
    public int roomId;
    public String roomName = "";
}
