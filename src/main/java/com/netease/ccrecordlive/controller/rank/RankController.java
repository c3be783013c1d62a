/*
 * Builds and sends the live room's two contribution-rank requests over TCP. Room and channel ids
 * are taken from RoomInfo at call time. Replies go to the caller's handler, and the class keeps no
 * state of its own.
 */
package com.netease.ccrecordlive.controller.rank;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;

import org.json.JSONException;

/**
 * 直播间贡献榜：日榜（分页）与周贡献榜的请求
 */
public class RankController {

    private static final String TAG = "RankController";

    /** 日贡献榜 0xA03A / 9 */
    public static final short SID_DAILY_RANK = (short) 0xA03A;
    public static final short CID_DAILY_RANK = 9;
    /** 周贡献榜 0xA20D / 4 */
    public static final short SID_CONTRIBUTE_RANK = (short) 0xA20D;
    public static final short CID_CONTRIBUTE_RANK = 4;

    private static final RankController instance = new RankController();

    public static RankController getInstance() {
        return instance;
    }

    /**
     * The request body holds uid, room_id, channel_id, page and size. A JSONException is logged
     * and nothing is sent, so the handler is then never called.
     */
    public void fetchDailyRank(int uid, int page, int pageSize, TcpResponseHandler handler) {
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("uid", uid);
            // Room and channel are read when the request is built, so a call made before entering
            // a room sends whatever RoomInfo holds at that moment.
            data.mJsonData.put("room_id", RoomInfo.getInstance().getRoomId());
            data.mJsonData.put("channel_id", RoomInfo.getInstance().getSubcid());
            data.mJsonData.put("page", page);
            data.mJsonData.put("size", pageSize);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), true);
            return;
        }
        TcpHelper.getInstance().send("DailyRank", SID_DAILY_RANK, CID_DAILY_RANK, data, false, handler);
    }

    /**
     * Same body as the daily request, minus uid and size, and with the same handling of
     * JSONException.
     */
    public void fetchContributeRank(int page, TcpResponseHandler handler) {
        JsonData data = new JsonData();
        try {
            data.mJsonData.put("room_id", RoomInfo.getInstance().getRoomId());
            data.mJsonData.put("channel_id", RoomInfo.getInstance().getSubcid());
            data.mJsonData.put("page", page);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), true);
            return;
        }
        TcpHelper.getInstance().send("ContributeRank", SID_CONTRIBUTE_RANK, CID_CONTRIBUTE_RANK, data, false, handler);
    }
}
