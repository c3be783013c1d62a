/*
 * Gson-mapped role entry from requestMyLiveRole's data array. It holds a room, its root channel
 * and its listed channels with their levels, and canOpenLive checks a target against that list.
 */
package com.netease.ccrecordlive.controller.liverole;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;

import java.io.Serializable;
import java.util.List;

public class LiveRoleModel extends JsonModel {
    @SerializedName("rid")
    public int _rid;
    @SerializedName("rootcid")
    public int _rootCid;
    @SerializedName("name")
    public String _roomName;
    @SerializedName("priv_ch")
    public List<LiveRoleChannel> _liveRoleChannels;

    public class LiveRoleChannel implements Serializable {
        public int cid;   //子频道id
        public int level; //子频道的权限等级
    }

    /**
     * A null or empty channel list returns false. A single level-0 entry whose cid equals the root
     * channel allows that root cid.
     */
    public boolean canOpenLive(int cid, int rid) {
        if (_liveRoleChannels == null || _liveRoleChannels.size() == 0) {
            return false;
        }

        if (cid == _rootCid && _liveRoleChannels.size() == 1 && _liveRoleChannels.get(0).level == 0 && _liveRoleChannels.get(0).cid == cid) {
            return true;
        }

        for (LiveRoleChannel i : _liveRoleChannels) {
            if (i.cid == rid) {
                return true;
            }
        }

        return false;
    }
}
