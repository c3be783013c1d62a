/*
 * Drives the mic-queue setup needed before going live, as a chain of TCP requests through
 * MicQueueManager whose outcome goes to one MicQueueCallback. It first reads the queue state for
 * the current room. If the queue is blocked, it unblocks it, joins the queue and blocks it again.
 * It then makes sure the queue is paused, setting that if needed. Each handler ignores responses
 * whose cid differs from the one it waits for, and the blocked and paused fields are rewritten as
 * server answers arrive.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlive.activity.choose.tips.RoomResultChecker;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;

import org.json.JSONObject;

public class MicQueueController {

    /**
     * Public and nullable; every report is null-checked, so a flow started without a callback runs
     * silently.
     */
    public MicQueueCallback callback;

    public boolean blocked = false;
    public boolean paused = false;

    /**
     * Entry point; all results arrive asynchronously through the callback, not as a return value.
     */
    public void startFlow() {
        MicQueueManager.getInstance().requestMicList(new TcpResponseHandler() {
            @Override
            public void onResponse(String cid, short sid, short cid1, JsonData jsonData) {
                if (cid.equals("requestMicListBg")) {
                    Logger.info("TAG_START_LIVE", "recv micqueue message" + jsonData.mJsonData.toString());
                    final int subcid = RoomInfo.getInstance().getSubcid();
                    final int roomId = RoomInfo.getInstance().getRoomId();
                    JSONObject data = jsonData.mJsonData;
                    // A failed list request ends the flow with onFailed, carrying the raw response
                    // JSON.
                    if (!RoomResultChecker.isEnterRoomResultOk(jsonData)) {
                        Logger.info("TAG_START_LIVE", "麦序请求失败--");
                        if (callback != null) {
                            callback.onFailed("麦序请求失败--" + jsonData.mJsonData.toString());
                        }
                        return;
                    }
                    // A room or sub-channel mismatch is only logged; the flow still goes on using
                    // this response's flags.
                    if (roomId != data.optInt("room_id") || subcid != data.optInt("subcid")) {
                        Logger.info("TAG_START_LIVE", "micqueue list, wrong room " + roomId + " " + subcid + ", json " + jsonData.mJsonData.toString());
                    }
                    // A flag counts as set only when the field equals 1. A missing field reads as
                    // 0 through optInt, meaning not set.
                    blocked = data.optInt("is_block") == 1;
                    paused = data.optInt("is_paused") == 1;

                    if (blocked) {
                        Logger.info("TAG_START_LIVE", "禁麦, 直接解除禁麦，根据返回码");
                        // blocked is true here, so !blocked passes false, asking the server to
                        // lift the block.
                        MicQueueManager.getInstance().setBlockedBg(!blocked, new TcpResponseHandler() {
                            @Override
                            public void onResponse(String cid, short sid, short cid1, JsonData jsonData) {
                                if (cid.equals("blockMicQueueBg")) {
                                    Logger.info("TAG_START_LIVE", "直接解除禁麦 first recv blockMicQueue -->" + jsonData.mJsonData.toString());
                                    // A refused unblock reports onRejected, the only path that
                                    // calls it.
                                    if (!RoomResultChecker.isEnterRoomResultOk(jsonData)) {
                                        if (callback != null) {
                                            callback.onRejected();
                                        }
                                        return;
                                    }
                                    // The field is refreshed from the server's answer. If the
                                    // server still reports blocked, the chain stops here with no
                                    // callback.
                                    blocked = jsonData.mJsonData.optInt("blocked") == 1;

                                    // The controller joins the queue only once the server confirms
                                    // that the block is lifted.
                                    if (!blocked) {
                                        //服务器已经同意
                                        MicQueueManager.getInstance().sendMicRequest("joinMicQueueBg", new TcpResponseHandler() {
                                            @Override
                                            public void onResponse(String cid, short sid, short cid1, JsonData jsonData) {
                                                if ("joinMicQueueBg".equals(cid)) {
                                                    Logger.info("TAG_START_LIVE", "上麦成功，那么就再次禁麦 recv joinMicQueueBg -->" + jsonData.mJsonData.toString());
                                                    if (!RoomResultChecker.isEnterRoomResultOk(jsonData)) {
                                                        if (callback != null) {
                                                            callback.onFailed("执行上麦失败--" + jsonData.mJsonData.toString());
                                                        }
                                                        return;
                                                    }
                                                    // blocked is false at this point, so !blocked now
                                                    // passes true, restoring the block after joining.
                                                    // Example: is_block 1 leads to setBlockedBg(false),
                                                    // a reply of blocked 0, the join, then
                                                    // setBlockedBg(true).
                                                    MicQueueManager.getInstance().setBlockedBg(!blocked, new TcpResponseHandler() {
                                                        @Override
                                                        public void onResponse(String cid, short sid, short cid1, JsonData jsonData) {
                                                            if (cid.equals("blockMicQueueBg")) {
                                                                Logger.info("TAG_START_LIVE", "再次禁麦 second recv blockMicQueue -->" + jsonData.mJsonData.toString());
                                                                // The pause step runs only after the block has been
                                                                // restored successfully.
                                                                if (RoomResultChecker.isEnterRoomResultOk(jsonData)) {
                                                                    applyMicQueue();
                                                                } else {
                                                                    if (callback != null) {
                                                                        callback.onFailed("再次禁麦 失败--" + jsonData.mJsonData.toString());
                                                                    }
                                                                }
                                                            }

                                                        }

                                                        @Override
                                                        public void onTimeout(String cid, short sid, short cid1) {
                                                            super.onTimeout(cid, sid, cid1);
                                                            if (callback != null) {
                                                                callback.onRequestTimeout();
                                                            }
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onTimeout(String cid, short sid, short cid1) {
                                                super.onTimeout(cid, sid, cid1);
                                                if (callback != null) {
                                                    callback.onRequestTimeout();
                                                }
                                            }
                                        });
                                    }

                                }

                            }

                            @Override
                            public void onTimeout(String cid, short sid, short cid1) {
                                // This stage logs its timeout instead of calling the superclass
                                // handler, then reports onRequestTimeout like the other stages.
                                Log.info("TAG_CHOOSE_CHANNEL", "recv blockMicQueue onTimeout  cid -->" + cid1, true);
                                if (callback != null) {
                                    callback.onRequestTimeout();
                                }
                            }
                        });
                    } else {
                        Logger.info("TAG_START_LIVE", "非禁麦，是否放麦");
                        applyMicQueue();
                    }
                }
            }

            // Every request stage before the pause step reports a timeout as onRequestTimeout.
            @Override
            public void onTimeout(String cid, short sid, short cid1) {
                super.onTimeout(cid, sid, cid1);
                if (callback != null) {
                    callback.onRequestTimeout();
                }
            }
        });

    }

    /**
     * Ends the flow. An already paused queue succeeds at once; otherwise the server is asked to
     * pause, and the result is onSuccess or onMicFailed.
     */
    private void applyMicQueue() {
        //请求控麦
        if (!paused) {
            Logger.info("TAG_START_LIVE", "非控麦，尝试设置控麦");
            MicQueueManager.getInstance().setPaused(true, new TcpResponseHandler() {
                @Override
                public void onResponse(String cid, short sid, short cid1, JsonData jsonData) {
                    // A result of 0 means accepted. The server's paused flag is copied into the
                    // shared MicQueueManager.isPaused before onSuccess is called.
                    int result = jsonData.mJsonData.optInt("result");
                    Logger.info("TAG_START_LIVE", "非控麦，尝试设置控麦==>" + jsonData.mJsonData);
                    if (result == 0) {
                        MicQueueManager.getInstance().isPaused = jsonData.mJsonData.optInt("paused") == 1;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        // If the live-room screen is already the current activity, a refusal is
                        // ignored and no callback fires.
                        if (AppContext.getInstance().currentActivity instanceof LivingRoomActivity) {
                            Logger.info("TAG_START_LIVE", "已经进入开播界面了");
                            return;
                        }
                        Logger.info("TAG_START_LIVE", "非控麦，尝试设置控麦==》控麦失败，" + jsonData.mJsonData.optString("reason"));
                        if (callback != null) {
                            callback.onMicFailed();
                        }
                    }
                }

                @Override
                public void onTimeout(String cid, short sid, short cid1) {
                    // A pause timeout counts as a mic failure, not a request timeout.
                    Logger.info("TAG_START_LIVE", "控麦超时");
                    if (callback != null) {
                        callback.onMicFailed();
                    }
                }
            });
        } else {
            Log.info("TAG_CHOOSE_CHANNEL", "控麦，分享", true);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Can be replaced at any time; each response reads the field when it arrives, so the latest
     * callback receives the result.
     */
    public void setCallback(MicQueueCallback callback) {
        this.callback = callback;
    }

    public interface MicQueueCallback {
        void onRejected();

        void onMicFailed();

        void onSuccess();

        void onFailed(String reason);

        void onRequestTimeout();
    }
}
