/*
 * Callback for room status changes by key and for TCP data tagged with sid and cid.
 */
package com.netease.ccrecordlive.activity.living.listener;

import com.netease.cc.common.tcp.JsonData;

public interface RoomEventListener {
    void onStatusChanged(String key, int status);
    void onTcpData(short sid, short cid, JsonData jsonData);
}
