/*
 * Static request helpers for choosing a channel. Room pages, category info and a config fetch go
 * over HTTP through HttpClient. Channel live status and room background go over the TCP link
 * through TcpHelper. The HTTP helpers start the call as soon as it is built, and the first two
 * return the HttpCall to the caller. The TCP helpers return nothing and deliver replies only
 * through the supplied TcpResponseHandler.
 */
package com.netease.ccrecordlive.controller.choose;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChannelApi {

    /**
     * Builds and starts the request with roomid, page and page_size passed through unchanged. It
     * returns the same call object that was already executed with the callback.
     */
    public static HttpCall fetchRoomPage(int roomId, int page, int pageSize, final BaseHttpCallback callback) {
        HttpCall httpCall = HttpClient.newRequest()
                .url(ServerUrls.topCategoryShareUrl)
                .addParam("roomid", roomId)
                .addParam("page", page)
                .addParam("page_size", pageSize)
                .build();
        httpCall.execute(callback);
        return httpCall;
    }

    /**
     * Sends the single cid under the plural parameter name cids. Execution begins before the call
     * object is returned.
     */
    public static HttpCall fetchCidInfo(int cid, final BaseHttpCallback callback) {
        HttpCall httpCall = HttpClient.newRequest()
                .url(ServerUrls.subCategoryShareUrl)
                .addParam("cids", cid)
                .build();
        httpCall.execute(callback);
        return httpCall;
    }

    /**
     * Packs the ids into a JSON array under channelids, so [3, 7] becomes {"channelids":[3,7]}.
     * Any exception here, including iterating a null list, is logged and swallowed, and nothing is
     * sent.
     */
    public static void fetchChannelLiveStatus(List<Integer> channelIds, TcpResponseHandler handler) {
        try {
            JsonData jsonData = new JsonData();
            JSONArray channelIdsData = new JSONArray();
            for (Integer channelId : channelIds) {
                channelIdsData.put(channelId);
            }
            jsonData.mJsonData.put("channelids", channelIdsData);

            TcpHelper.getInstance().send("fetchChannelLiveStatus", (short) 6144, (short) 70, jsonData, true, handler);
        } catch (Exception e) {
            Log.e("TAG_CHOOSE_CHANNEL", "fetchChannelLiveStatus Exception = " + e.toString(), true);
        }
    }

    /**
     * A value of -1 for userId or ccVersion leaves that field out of the payload, while channelID
     * and roomID are always included. A JSONException is only logged, and the request is then not
     * sent.
     */
    public static void fetchRoomTypeBg(int roomId, int channelId, int userId, int ccVersion, TcpResponseHandler handler) {
        JsonData jsonData = new JsonData();
        try {
            if (userId != -1) {
                jsonData.mJsonData.put("userID", userId);
            }
            if (ccVersion != -1) {
                jsonData.mJsonData.put("ccVersion", ccVersion);
            }

            jsonData.mJsonData.put("channelID", channelId);
            jsonData.mJsonData.put("roomID", roomId);
            TcpHelper.getInstance().send("getRoomTypeBg", (short) 6144, (short) 50, jsonData
                    , true, handler);
        } catch (JSONException ex) {
            Log.e("TAG_CHOOSE_CHANNEL", "getRoomTypeBg err --> ", true);
        }
    }

    /**
     * Unlike the other HTTP helpers, this one discards the built call, so the caller gets no
     * handle to it.
     */
    public static void fetchConfig(BaseHttpCallback httpCallback) {
        HttpClient.newRequest().url(ServerUrls.GAME_TYPE_CONFIG_URL).build().execute(httpCallback);
    }

}
