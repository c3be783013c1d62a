package com.netease.ccrecordlive.controller.fans;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;

/**
 * Sends the request to join a fans group (sid -24567, cid 3), with the verification text the
 * group's owner reads. The reply is not waited for.
 */
public class FansGroupController {

    private static FansGroupController instance;

    public static synchronized FansGroupController getInstance() {
        if (instance == null) {
            instance = new FansGroupController();
        }
        return instance;
    }

    public void applyJoinGroup(String groupId, String verifyText) {
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("id", groupId);
            data.mJsonData.put("msg", verifyText);
            TcpHelper.getInstance().send("applyJoinGroup", (short) -24567, (short) 3, data, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
